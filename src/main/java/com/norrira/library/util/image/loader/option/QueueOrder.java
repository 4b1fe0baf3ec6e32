package com.norrira.library.util.image.loader.option;

/** The order waiting image loads are run in. */
public enum QueueOrder {
    /**
     * FIFO runs loads in request order, LIFO runs the newest first.
     */
    FIFO, LIFO
}
