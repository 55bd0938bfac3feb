/*
 * Record of author, summary and title strings plus a list of sections; a <men> of the article list
 * keeps its men_name in title, its men_id, display name and articles.
 */
package app.model;

import java.util.ArrayList;

public final class MenEntry {
    public String author;
    public String summary;
    public ArrayList sections;
    public String title;
    public String menId;
    public String displayName;
    public ArrayList<NewsArticle> articles;
}
