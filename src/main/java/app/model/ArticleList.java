/*
 * Holder for a list of items that stays null until assigned.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleList {
    public ArrayList pages;

    public ArrayList items;

    public ArticleList() {
    }
}
