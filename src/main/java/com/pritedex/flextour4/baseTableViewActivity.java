/*
 * Re-declares the superclass hooks for layout, setup, download start and downloaded-data
 * processing as abstract, so each concrete table screen must supply them; creation itself is
 * passed straight to the superclass.
 */
package com.pritedex.flextour4;

import android.os.Bundle;
import android.widget.LinearLayout;

public abstract class baseTableViewActivity extends baseViewActivity {

    @Override
    protected abstract int getThisContentView();

    @Override
    protected abstract void layoutThisView();

    @Override
    protected abstract void onCreateExtra();

    @Override
    protected abstract boolean startDataDownload();

    @Override
    protected abstract void processDownloadedData();

    /**
     * Search is off unless a subclass overrides this to return true.
     */
    protected boolean searchEnabled(){return false;}

    LinearLayout thisTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
}
