/*
 * Subclasses FileProvider with no added behavior, so the provider has its own class name.
 */
package com.evdavia.androidimagepicker;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
