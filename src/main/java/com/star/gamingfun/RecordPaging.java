/*
 * Keeps a cursor into a list of ids so callers can step forward and back one page at a time.
 * Direction and boundary state live in string fields. getidsNext serves pages in list order and
 * marks the end, while getidsPrivious serves them with ids in reverse order and marks the
 * beginning. When the direction changes, each method first steps over the page the other one just
 * returned, and an empty string means no page was produced.
 */
package com.star.gamingfun;

import java.util.ArrayList;

// Pages through a list of record ids, returning each page as "(id1,id2,...)".
public class RecordPaging {
    /**
     * This is the caller's list itself, not a copy, so later changes to it change the pages.
     */
    private ArrayList<String> arrRecIds;
    /**
     * Last direction: empty before the first call, then Forward or Backward.
     */
    String Movement = "";
    /**
     * Becomes End once the forward cursor reaches the list size, after which getidsNext returns an
     * empty string.
     */
    String StartEnd = "Start";
    /**
     * Starts as End, so getidsPrivious returns nothing before the first forward page; it becomes
     * End again when start returns to 0.
     */
    String EndStart = "End";
    /**
     * Index of the next id to read going forward.
     */
    int start;
    /**
     * Size of the last page served forward, used to step back over a short final page.
     */
    int remaRec;
    Integer pageItemCount;
    public RecordPaging(ArrayList <String> RecIds,Integer ItemPerPage) {
        arrRecIds = RecIds;
        pageItemCount = ItemPerPage;
    }
    public String getidsNext() {
        String uids = "";
        if (StartEnd != "End") {
            int size = arrRecIds.size();
            if (Movement == "") {
                Movement = "Forward";
            } else if (Movement == "Backward") {
                // on a change of direction, step forward over the page just shown
                Movement = "Forward";
                if (start == 0) {
                    StartEnd = "Start";
                }
                start = start + pageItemCount;
            }
            // Example with ids a to e and 2 per page: start 0 gives (a,b) and start 2 gives (c,d).
            // At start 4 the full-page test fails, so the partial page (e) is served, start
            // becomes 5 and StartEnd becomes End.
            if (size >= (start + pageItemCount)) {
                Integer i;
                uids = "(";
                for (i = 0; i < pageItemCount; i++) {
                    if (i == 0) {
                        uids = uids + arrRecIds.get(start + i);
                    } else {
                        uids = uids + "," + arrRecIds.get(start + i);
                    }
                }
                start = start + pageItemCount;
                remaRec = pageItemCount;
                uids = uids + ")";
            } else {
                // last, partial page
                if ((size - start) > 0) {
                    remaRec = size - start;
                    Integer i;
                    uids = "(";
                    for (i = 0; i < remaRec; i++) {
                        if (i == 0) {
                            uids = uids + arrRecIds.get(start + i);
                        } else {
                            uids = uids + "," + arrRecIds.get(start + i);
                        }
                    }
                    start = start + remaRec;
                    uids = uids + ")";
                } else {
                    remaRec = 0;
                }
            }
            EndStart = "Start";
            if (size == start) {
                StartEnd = "End";
            }
        }
        return uids;
    }
    public String getidsPrivious() {
        String uids = "";
        if (EndStart != "End") {
            Integer i;
            int size = arrRecIds.size();
            // on a change of direction, step back over the page just shown
            if (Movement == "Forward") {
                Movement = "Backward";
                if (size == start) {
                    // Continuing the example, start 5 minus remaRec 1 gives 4, so the branch below
                    // returns (d,c) and leaves start at 2.
                    start = start - remaRec;
                } else {
                    start = start - pageItemCount;
                }
            }
            // When start is still at the list end, the last remaRec ids are returned newest first,
            // and a remaRec of 0 is treated as a full page.
            if (size == start) {
                if (remaRec == 0) {
                    remaRec = pageItemCount;
                }
                uids = "(";
                for (i = 1; i <= remaRec; i++) {
                    if (i == 1) {
                        uids = uids + arrRecIds.get(start - i);
                    } else {
                        uids = uids + "," + arrRecIds.get(start - i);
                    }
                }
                start = start - remaRec;
                uids = uids + ")";
                StartEnd = "Start";
            } else {
                if ((start - pageItemCount) >= 0) {
                    uids = "(";
                    // Ids are gathered from start-1 downwards, so a backward page lists them in
                    // reverse order.
                    for (i = 1; i <= pageItemCount; i++) {
                        if (i == 1) {
                            uids = uids + arrRecIds.get(start - 1);
                        } else {
                            uids = uids + "," + arrRecIds.get(start - i);
                        }
                    }
                    start = start - pageItemCount;
                    uids = uids + ")";
                }
            }
        }
        // Every backward call clears the forward end marker, even one that returned nothing.
        StartEnd = "Start";
        if (start == 0) {
            EndStart = "End";
        }
        return uids;
    }
}
