package com.joanzapata.pdfview.listener;

/**
 * Stand-in for the pdfview library, which no registry here serves: told of the page shown and the
 * page count.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
