// Stand-in for the searchable spinner library, which no registry here serves.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.widget.Spinner;

/**
 * Stand-in for the searchable spinner library, which no registry here serves: a plain Spinner.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }
}
