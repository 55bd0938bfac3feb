/*
 * Parses the viewer XML with SAX into an ArticleList of pages; each page holds articles, and each
 * article holds photos and relations. Container start tags create the current object or its list
 * and set a section flag; the matching end tag appends the current object to its parent or clears
 * the flag. Field start tags reset the shared textBuffer and set a field flag. characters appends
 * text while both the field flag and its section flag are set, and field end tags clear the flag.
 * Only page_number, topic_id and highlight text is copied into the model. The callbacks rely on
 * page, article, photo and relation being nested inside their parent elements.
 */
package app.download;

import app.util.PathBuilder;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import request.RequestInfo;

import app.model.ArticleList;
import app.model.ArticleRef;
import app.model.Highlight;
import model.Photo;

/**
 * ビューア表示用xmlのハンドラ
 */
public final class ViewerXmlHandler extends ParsedResultHandler {
    /**
     * Shared by every field. Each field start tag throws away the previous text, so a field nested
     * inside another replaces the text the outer field had collected.
     */
    public StringBuilder textBuffer= new StringBuilder();

    /**
     * Replaced at startDocument and again at each viewer_xml start tag, so getResult returns the
     * object built after the last viewer_xml tag.
     */
    public ArticleList viewerData;// 最上位階層データ

    /**
     * currentPage, currentArticle, currentRelation and currentPhoto serve as the parent for nested
     * elements until the next start tag of the same kind replaces them.
     */
    public ArticleRef currentPage;    // 作成中データ
    public Highlight currentArticle;
    public RequestInfo currentRelation;
    public Photo currentPhoto;

    /**
     * The section flags inViewer, inPages, inArticles, inPhotos and inRelations decide which field
     * flags characters honours; each is set at its container start tag and cleared at its end tag.
     */
    public boolean inViewer;
    public boolean inEdition;
    public boolean inEditionId;
    public boolean inEditionTitle1;
    public boolean inEditionTitle2;
    public boolean inPublishDate;
    public boolean inPublishCompany;
    public boolean inPhotoPath;

    public boolean inPages;							//ページデータの中
    public boolean inPageNumber;						//ページ番号

    public boolean inPageName;							//ページ名
    public boolean inArticles;							//記事データの中
    public boolean inNextId;

    public boolean inTopicId;							//topic ID
    public boolean inArticleTitle;						//記事タイトル
    public boolean inTimeStamp;
    public boolean inScrap;
    public boolean inArticleBody;
    public boolean inHighlight;
    public boolean inPlusD;
    public boolean inMovie;
    public boolean inPhotos;							//写真データの中

    public boolean inPhotoFilename;					//ファイル名
    public boolean inPhotoCaption;						//キャプション
    public boolean inPhotoWidth;
    public boolean inPhotoHeight;
    public boolean inRelations;						//関連データの中

    public boolean inRelationTitle;					//リレーションタイトル
    public boolean inRelationUrl;						//リレーションURL

    /**
     * Returns the live ArticleList: null before startDocument, and only partly filled while
     * parsing is still running.
     */
    @Override
    public Object getResult() {
        return this.viewerData;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (this.inViewer) {
            if (this.inEditionId) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inEditionTitle1) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inEditionTitle2) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPublishDate) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPublishCompany) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inEdition) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPhotoPath) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
        }
        if (this.inPages) {
            if (this.inPageNumber) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPageName) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
        }
        if (this.inArticles) {
            if (this.inNextId) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inTopicId) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inArticleTitle) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inTimeStamp) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inScrap) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inArticleBody) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inHighlight) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPlusD) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inMovie) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
        }

        // Photo and relation fields use the same gating, so photo_width text outside photos is
        // dropped.
        if (this.inPhotos) {
            if (this.inPhotoFilename) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPhotoCaption) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPhotoWidth) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inPhotoHeight) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
        }
        if (this.inRelations) {
            if (this.inRelationTitle) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
            if (this.inRelationUrl) {
                PathBuilder.appendChars(ch, start, length, this.textBuffer);
            }
        }
    }

    @Override
    public void endElement(String namespaceURL, String localName, String qName) {
        if (localName.equalsIgnoreCase("edition_id")) {
            this.inEditionId = false;
        }

        if (localName.equalsIgnoreCase("edition_title_1")) {
            this.inEditionTitle1 = false;
        }

        if (localName.equalsIgnoreCase("edition_title_2")) {
            this.inEditionTitle2 = false;
        }

        if (localName.equalsIgnoreCase("publish_date")) {
            this.inPublishDate = false;
        }

        if (localName.equalsIgnoreCase("publish_company")) {
            this.inPublishCompany = false;
        }

        if (localName.equalsIgnoreCase("edition")) {
            this.inEdition = false;
        }

        if (localName.equalsIgnoreCase("photo_path")) {
            this.inPhotoPath = false;
        }

        if (localName.equalsIgnoreCase("relation_title")) {
            this.inRelationTitle = false;
        }

        if (localName.equalsIgnoreCase("relation_url")) {
            this.inRelationUrl = false;
        }

        if (localName.equalsIgnoreCase("next_id")) {
            this.inNextId = false;
        }

        // topic_id and highlight are matched on qName here, while the other end tags use
        // localName; with a namespace prefix the two differ and these branches would not fire.
        if (qName.equalsIgnoreCase("topic_id")) {
            this.currentArticle.topicId = this.textBuffer.toString();
            this.inTopicId = false;
        }

        if (localName.equalsIgnoreCase("article_title")) {
            this.inArticleTitle = false;
        }

        if (localName.equalsIgnoreCase("time_stamp")) {
            this.inTimeStamp = false;
        }

        if (localName.equalsIgnoreCase("scrap")) {
            this.inScrap = false;
        }

        if (localName.equalsIgnoreCase("article_body")) {
            this.inArticleBody = false;
        }

        // Highlight text goes into the article's status field, so <highlight>1</highlight> sets
        // status to "1".
        if (qName.equalsIgnoreCase("highlight")) {
            this.currentArticle.status = this.textBuffer.toString();
            this.inHighlight = false;
        }

        if (localName.equalsIgnoreCase("plus_d")) {
            this.inPlusD = false;
        }

        if (localName.equalsIgnoreCase("movie")) {
            this.inMovie = false;
        }

        // For example, <page_number>12</page_number> inside pages resets the buffer, collects "12"
        // and stores "12" as currentPage.pageNumber. It throws NullPointerException if no page
        // start tag came before it.
        if (localName.equalsIgnoreCase("page_number")) {
            this.inPageNumber = false;
            this.currentPage.pageNumber = this.textBuffer.toString();
        }

        if (localName.equalsIgnoreCase("page_name")) {
            this.inPageName = false;
        }

        if (localName.equalsIgnoreCase("photo_filename")) {
            this.inPhotoFilename = false;
        }

        if (localName.equalsIgnoreCase("photo_caption")) {
            this.inPhotoCaption = false;
        }

        if (localName.equalsIgnoreCase("photo_width")) {
            this.inPhotoWidth = false;
        }

        if (localName.equalsIgnoreCase("photo_height")) {
            this.inPhotoHeight = false;
        }

        // Container end tags form an else-if chain. Closing page, article, photo or relation
        // appends the current object to the list that its parent's container tag assigned, so
        // correct nesting is required.
        if (localName.equalsIgnoreCase("viewer_xml")) {
            this.inViewer = false;
        } else if (localName.equalsIgnoreCase("pages")) {
            this.inPages = false;
        } else if (localName.equalsIgnoreCase("page")) {
            // A page is appended when it closes, into the pages list assigned at the enclosing
            // pages tag.
            this.viewerData.pages.add(this.currentPage);
        } else if (localName.equalsIgnoreCase("articles")) {
            this.inArticles = false;
        } else if (localName.equalsIgnoreCase("article")) {
            this.currentPage.articles.add(this.currentArticle);
        } else if (localName.equalsIgnoreCase("photos")) {
            this.inPhotos = false;
        } else if (localName.equalsIgnoreCase("photo")) {
            this.currentArticle.photos.add(this.currentPhoto);
        } else if (localName.equalsIgnoreCase("relations")) {
            this.inRelations = false;
        } else if (localName.equalsIgnoreCase("relation")) {
            // A closing relation is added to currentArticle, which is the article whose start tag
            // came most recently.
            this.currentArticle.relations.add(this.currentRelation);
        }
    }

    @Override
    public void startDocument() {
        this.viewerData = new ArticleList();
    }

    @Override
    public void startElement(String namespaceURL, String localName, String qName, Attributes atts) {
        if (localName.equalsIgnoreCase("viewer_xml")) {
            this.viewerData = new ArticleList();
            this.inViewer = true;
        } else if (localName.equalsIgnoreCase("pages")) {
            // Each pages, articles, photos or relations tag assigns a new list to its parent, so a
            // second such tag in the same parent drops what the first one collected.
            this.viewerData.pages = new ArrayList<ArticleRef>();
            this.inPages = true;
        } else if (localName.equalsIgnoreCase("page")) {
            this.currentPage = new ArticleRef();
        } else if (localName.equalsIgnoreCase("articles")) {
            this.currentPage.articles = new ArrayList<Highlight>();
            this.inArticles = true;
        } else if (localName.equalsIgnoreCase("article")) {
            // A new Highlight for each article tag; nested photos and relations tags replace its
            // photos and relations lists.
            this.currentArticle = new Highlight();
        } else if (localName.equalsIgnoreCase("photos")) {
            this.currentArticle.photos = new ArrayList<Photo>();
            this.inPhotos = true;
        } else if (localName.equalsIgnoreCase("photo")) {
            this.currentPhoto = new Photo();
        } else if (localName.equalsIgnoreCase("relations")) {
            this.currentArticle.relations = new ArrayList<RequestInfo>();
            this.inRelations = true;
        } else if (localName.equalsIgnoreCase("relation")) {
            // A fresh RequestInfo for each relation tag; it stays currentRelation until that
            // relation closes.
            this.currentRelation = new RequestInfo(19);
        }

        // Each field start tag replaces textBuffer, so text seen before it, even in the same
        // section, is dropped.
        if (qName.equalsIgnoreCase("edition_id")) {
            this.inEditionId = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("edition_title_1")) {
            this.inEditionTitle1 = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("edition_title_2")) {
            this.inEditionTitle2 = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("publish_date")) {
            this.inPublishDate = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("publish_company")) {
            this.inPublishCompany = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("edition")) {
            this.inEdition = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("photo_path")) {
            this.inPhotoPath = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("page_number")) {
            this.inPageNumber = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("page_name")) {
            this.inPageName = true;
            this.textBuffer = new StringBuilder();
        }

        // next_id, like the other article fields, resets the buffer and sets its flag; the order
        // inside a branch does not matter, because characters runs only between callbacks.
        if (qName.equalsIgnoreCase("next_id")) {
            this.textBuffer = new StringBuilder();
            this.inNextId = true;
        }

        if (qName.equalsIgnoreCase("topic_id")) {
            this.textBuffer = new StringBuilder();
            this.inTopicId = true;
        }

        if (qName.equalsIgnoreCase("article_title")) {
            this.textBuffer = new StringBuilder();
            this.inArticleTitle = true;
        }

        if (qName.equalsIgnoreCase("time_stamp")) {
            this.textBuffer = new StringBuilder();
            this.inTimeStamp = true;
        }

        if (qName.equalsIgnoreCase("scrap")) {
            this.textBuffer = new StringBuilder();
            this.inScrap = true;
        }

        if (qName.equalsIgnoreCase("article_body")) {
            this.textBuffer = new StringBuilder();
            this.inArticleBody = true;
        }

        if (qName.equalsIgnoreCase("highlight")) {
            this.textBuffer = new StringBuilder();
            this.inHighlight = true;
        }

        if (qName.equalsIgnoreCase("plus_d")) {
            this.textBuffer = new StringBuilder();
            this.inPlusD = true;
        }

        if (qName.equalsIgnoreCase("movie")) {
            this.textBuffer = new StringBuilder();
            this.inMovie = true;
        }

        if (qName.equalsIgnoreCase("photo_filename")) {
            this.textBuffer = new StringBuilder();
            this.inPhotoFilename = true;
        }

        if (qName.equalsIgnoreCase("photo_caption")) {
            this.textBuffer = new StringBuilder();
            this.inPhotoCaption = true;
        }

        if (qName.equalsIgnoreCase("photo_width")) {
            this.textBuffer = new StringBuilder();
            this.inPhotoWidth = true;
        }

        if (qName.equalsIgnoreCase("photo_height")) {
            this.textBuffer = new StringBuilder();
            this.inPhotoHeight = true;
        }

        if (qName.equalsIgnoreCase("relation_title")) {
            this.inRelationTitle = true;
            this.textBuffer = new StringBuilder();
        }

        if (qName.equalsIgnoreCase("relation_url")) {
            this.inRelationUrl = true;
            this.textBuffer = new StringBuilder();
        }
    }
}
