/*
 * A list item that holds a HumanDbBook, one of three Type levels and an expanded flag, with
 * optional child items nested below it.
 */
package com.ralrorel.app.data;

import com.ralrorel.app.data.pojo.HumanDbBook;

import java.util.ArrayList;

public class BookModel {

    /**
     * The third argument is stored as isExpanded.
     */
    public BookModel(Type type, HumanDbBook folder, boolean isMagazine) {
        this.type = type;
        this.dbBook = folder;
        this.isExpanded = isMagazine;

    }
    public enum Type {
        FIRST(0),
        /**
         * Each level's getInt returns its fixed id, from 0 for FIRST to 2 for THIRD.
         */
        SECOND(1),
        THIRD(2);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getInt() {
            return id;
        }
    }

    public Type type;

    public HumanDbBook dbBook;

    public boolean isExpanded = false;

    /**
     * Null until a caller assigns it; the constructor does not create the list.
     */
    public ArrayList<BookModel> childModels;



}
