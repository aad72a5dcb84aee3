/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from FileProvider itself.
 */
package com.star.gamingfun;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
