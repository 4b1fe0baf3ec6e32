/*
 * Pairs an ArticleView with a directory and an array of files. It has no Parcelable support, so it
 * exists only in memory.
 */
package com.prinetix.www.bean;

import java.io.File;

public class LocalFavourite {
    File outerDir;
    File []innerCOntents;
    ArticleView articleView;

    public ArticleView getArticleView() {
        return articleView;
    }

    public void setArticleView(ArticleView articleView) {
        this.articleView = articleView;
    }

    public File getOuterDir() {
        return outerDir;
    }

    public void setOuterDir(File outerDir) {
        this.outerDir = outerDir;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by this
     * object.
     */
    public File[] getInnerCOntents() {
        return innerCOntents;
    }

    public void setInnerCOntents(File[] innerCOntents) {
        this.innerCOntents = innerCOntents;
    }
}
