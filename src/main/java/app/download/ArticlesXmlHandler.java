/*
 * Builds an ArticleIndex from SAX callbacks for an article list page. The Articles element sets
 * the page number, each Article opens an ArticleArea, and each Position adds one x and one y
 * value. The end of each Positions element packs those values into an ArticlePositions for the
 * current article. startDocument must run first, because it creates the root that every later
 * callback writes to.
 */
package app.download;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.config.ScreenConfig;
import app.model.ArticleIndex;
import app.model.ArticleArea;
import app.model.ArticlePositions;

/** Parses an article list XML (article positions of one page) into an ArticleIndex. */
public final class ArticlesXmlHandler extends ParsedResultHandler {
	public ArticleIndex root;
	/**
	 * Each Position adds one value to both lists, so they stay the same length; both are cleared
	 * at the end of every Positions block so points never carry over into the next one.
	 */
	public final ArrayList<Float> xList = new ArrayList<Float>();
	public final ArrayList<Float> yList = new ArrayList<Float>();
	public ArticleArea currentArticle;
	public ArticlePositions currentPositions;

	public float[] xValues;
	public float[] yValues;

	// When set, the page number is taken from ScreenConfig.secondaryStyle instead of the PageNumber attribute.
	public final boolean usePreviousPage;

	public ArticlesXmlHandler(boolean usePreviousPage) {
		this.usePreviousPage = usePreviousPage;
	}

	@Override
	public Object getResult() {
		return root;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("Articles")) {
			if (ScreenConfig.cacheTable != null) {
				// The page number must be an integer string, e.g. "12" gives key 12; a missing or
				// non-numeric value throws NumberFormatException out of the parse.
				ScreenConfig.cacheTable.put(Integer.parseInt(root.pageNumber), root.articles);
			}
		} else if (localName.equalsIgnoreCase("Article")) {
			root.articles.add(currentArticle);
		} else if (localName.equalsIgnoreCase("Positions")) {
			// Fresh arrays are made for every block, because the previous ones now belong to an
			// ArticlePositions already added to an article.
			xValues = new float[xList.size()];
			yValues = new float[yList.size()];

			for (int i = 0; i < xList.size(); i++) {
				xValues[i] = xList.get(i);
				yValues[i] = yList.get(i);
			}
			currentPositions = new ArticlePositions(
				xValues,
				yValues,
				currentArticle.id);
			xList.clear();
			yList.clear();
			
			currentArticle.positions.add(currentPositions);
		} else if (localName.equalsIgnoreCase("Position")) {
		}
	}

	@Override
	public void startDocument() {
		root = new ArticleIndex();
	}

	@Override
	public void startElement(
		String uri,
		String sName,
		String elementName,
		Attributes attrs) {
		if (sName.equalsIgnoreCase("Articles")) {
			if (usePreviousPage) {
				root.pageNumber = String.valueOf(ScreenConfig.secondaryStyle.pageNumber);
			} else {
				root.pageNumber = attrs.getValue("PageNumber");
			}
		} else if (sName.equalsIgnoreCase("Article")) {
			currentArticle = new ArticleArea();
			currentArticle.id = attrs.getValue("ID");
		} else if (sName.equalsIgnoreCase("Positions")) {
		} else if (sName.equalsIgnoreCase("Position")) {
			xList.add(Float.valueOf(attrs.getValue("x")));
			yList.add(Float.valueOf(attrs.getValue("y")));
		}
	}

}
