package com.android.http.server.handler;

import java.util.ArrayList;

class IndexFileList extends ArrayList {

    final FileHandler owner;

    /**
     * Default index files stored here. You can add more index types supported
     * by server.
     *
     * @param owner FileHandler owning the Handler
     */
    IndexFileList(FileHandler owner) {
        this.owner = owner;
        add("index.html");
        add("index.htm");
    }


}
