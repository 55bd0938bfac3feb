/*
 * Turns an edition XML document into an ArticleListResult in mode 0, or an EditionSummary in any
 * other mode. startDocument allocates the object, startElement fills it from Edition and Page
 * attributes, and getResult returns it cast to the mode's type. startDocument must run first,
 * because startElement casts and dereferences data. Pages are appended in document order.
 */
package app.download;

import java.io.Serializable;

import org.xml.sax.Attributes;

import app.model.ArticleListResult;
import app.model.EditionSummary;
import app.model.PageSize;
import app.model.PageSummary;

public final class EditionParser extends ParsedResultHandler {

	/**
	 * The object under construction; null until startDocument.
	 */
	public Serializable data;
    /**
     * Mode selector fixed at construction: 0 builds the full article list, and every other value
     * builds the smaller summary.
     */
    public final int dataOffset;

    public EditionParser(final int dataOffset) {
        this.dataOffset = dataOffset;
    }

    @Override
	public Object getResult() {
        switch (this.dataOffset) {
        case 0:
            return (ArticleListResult)this.data;
        default:
            return (EditionSummary)this.data;
        }
    }

    @Override
	public void startDocument() {
        switch (this.dataOffset) {
        case 0:
            this.data = new ArticleListResult();
            break;
        default:
            this.data = new EditionSummary();
            break;
        }
    }

    @Override
	public void startElement(final String uri, String localName, final String qName, final Attributes attributes) {
    	switch (this.dataOffset) {
        case 0:
	        // Element names are matched without regard to case, and only against localName.
	        if (localName.equalsIgnoreCase("Edition")) {
	            ((ArticleListResult)this.data).getClass();
	            ((ArticleListResult)this.data).date = attributes.getValue("Date");
	            ((ArticleListResult)this.data).name = attributes.getValue("Name");
	            ((ArticleListResult)this.data).getClass();
	            // A missing PageDirection leaves pageDirectionRight true; "right" in any case also
	            // gives true, and any other value gives false.
	            final String pageDirection = attributes.getValue("PageDirection");
	            if (pageDirection != null) {
	                if (pageDirection.equalsIgnoreCase("right")) {
	                    ((ArticleListResult)this.data).pageDirectionRight = true;
	                }
	                else {
	                    ((ArticleListResult)this.data).pageDirectionRight = false;
	                }
	            }
	            else {
	                ((ArticleListResult)this.data).pageDirectionRight = true;
	            }
	            // PageShift is required: when it is absent, getValue returns null and this call
	            // throws. Only "true" in any case sets the flag. PageWidth and PageHeight go
	            // through Float.parseFloat, which throws on a missing or non-numeric value.
	            if (attributes.getValue("PageShift").equalsIgnoreCase("true")) {
	                ((ArticleListResult)this.data).pageShift = true;
	            }
	            else {
	                ((ArticleListResult)this.data).pageShift = false;
	            }
	            ((ArticleListResult)this.data).pageWidth = Float.parseFloat(attributes.getValue("PageWidth"));
	            ((ArticleListResult)this.data).pageHeight = Float.parseFloat(attributes.getValue("PageHeight"));
	            // Revision is only written when present, so a missing attribute keeps whatever
	            // ArticleListResult starts with.
	            final String revision = attributes.getValue("Revision");
	            if (revision != null) {
	                ((ArticleListResult)this.data).revision = revision;
	            }
	        }
	        if (localName.equalsIgnoreCase("Page")) {
	        	final ArticleListResult data = (ArticleListResult)this.data;
	        	data.getClass();
	        	final PageSize pageSize = new PageSize();
	
	        	pageSize.id = attributes.getValue("ID");
	        	pageSize.xmlLocation = attributes.getValue("XMLLocation");
	        	// PageNumber must be an integer string, e.g. "12" gives 12; a missing or
	        	// non-numeric value throws and stops the parse.
	        	pageSize.pageNumber = Integer.parseInt(attributes.getValue("PageNumber").toString());
	        	pageSize.thumbnailUrl = attributes.getValue("ThumbnailURL");
	        	pageSize.title = attributes.getValue("Section");
	        	pageSize.menId = attributes.getValue("MenID");
	        	// Adding at index size appends, so pages keep document order.
	        	data.pages.add(data.pages.size(), pageSize);
	        }
	        break;
        default:
	        // Summary mode stores only the label, page width and height. It still reads
	        // PageDirection, PageShift and Revision, so a missing PageShift throws here too.
	        if (localName.equalsIgnoreCase("Edition")) {
	            ((EditionSummary)this.data).getClass();
	            ((EditionSummary)this.data).label = attributes.getValue("Name");
	            ((EditionSummary)this.data).getClass();
	            ((EditionSummary)this.data).getClass();
	            final String pageDirection = attributes.getValue("PageDirection");
	            if (pageDirection != null) {
	                if (pageDirection.equalsIgnoreCase("right")) {
	                    ((EditionSummary)this.data).getClass();
	                }
	                else {
	                    ((EditionSummary)this.data).getClass();
	                }
	            }
	            else {
	                ((EditionSummary)this.data).getClass();
	            }
	            if (attributes.getValue("PageShift").equalsIgnoreCase("true")) {
	                ((EditionSummary)this.data).getClass();
	            }
	            else {
	                ((EditionSummary)this.data).getClass();
	            }
	            ((EditionSummary)this.data).pageWidth = Float.parseFloat(attributes.getValue("PageWidth"));
	            ((EditionSummary)this.data).pageHeight = Float.parseFloat(attributes.getValue("PageHeight"));
	            if (attributes.getValue("Revision") != null) {
	                ((EditionSummary)this.data).getClass();
	            }
	        }
	        if (localName.equalsIgnoreCase("Page")) {
	        	final EditionSummary data2 = (EditionSummary)this.data;
	        	data2.getClass();
	        	final PageSummary pageSummary = new PageSummary();
	
	        	pageSummary.id2 = attributes.getValue("ID");
	        	pageSummary.xmlLocation = attributes.getValue("XMLLocation");
	        	// The page number is parsed and dropped, yet a non-numeric value still aborts
	        	// parsing.
	        	Integer.parseInt(attributes.getValue("PageNumber").toString());
	        	attributes.getValue("ThumbnailURL");
	        	pageSummary.section = attributes.getValue("Section");
	        	pageSummary.menId = attributes.getValue("MenID");
	        	data2.pages.add(data2.pages.size(), pageSummary);
	        }
	        break;
        }
    }
}
