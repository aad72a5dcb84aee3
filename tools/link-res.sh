#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar-files, puts
# their classes beside the app's in target/classes, rewrites their res/ where Debian's aapt v1
# cannot read it, and links the app's and the libraries' resources into target/resources.ap_,
# writing R.java for the app and for every library package.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
OUT=$T/generated-sources/r
STAMP=$T/aar/.linked

# Nothing changed since the last link: keep what is there.
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aar-files -newer "$STAMP" | head -n 1)" ]; then
  exit 0
fi

rm -rf $T/aar "$OUT"
mkdir -p $T/aar $T/classes "$OUT"
resdirs=()
packages=()
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes -x 'META-INF/*'; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
      s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
      s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g;
      s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
    ' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#="\@id/#="\@+id/#g' {} +
    find "$d/res" -path '*-v31/*.xml' -exec perl -pi -e 's#\@android:color/system_\w+#\@android:color/black#g' {} +
    resdirs+=(-S "$d/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$FRAMEWORK_RES" -J "$OUT" --extra-packages "$extra" -F $T/resources.ap_
touch "$STAMP"
