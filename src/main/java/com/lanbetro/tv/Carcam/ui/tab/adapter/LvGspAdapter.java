package com.lanbetro.tv.Carcam.ui.tab.adapter;

/**
 * The trip list's adapter holds only the callback type here; the list is not in this project.
 */
public class LvGspAdapter {
    public interface DeleteYoujiCallBack {
        void deleteYouji(int position, String dataRaw);
    }
}
