/*
 * Narrows a downloaded page list to the sections configured in ScreenConfig, then sets the current
 * download history entry's size before handing on to XmlSyncTask.execute. Filtering runs first, so
 * the size and anything saved later count only kept pages.
 */
package app.download;

import java.util.ArrayList;

import app.config.ScreenConfig;
import app.model.ArticleListResult;
import app.model.PageSize;
import app.section.SectionRef;
import app.ui.DownloadEntry;
import app.ui.DownloadHistory;

public final class ClipPageSync extends XmlSyncTask
{
	public ClipPageSync(String url) {
		super(url);
    }
    
    @Override
	public synchronized void execute() throws Exception {
        if (this.result != null) {
            final ArrayList items = ScreenConfig.instance.items;
            final ArrayList<PageSize> list = new ArrayList<PageSize>();
            //セクションの数だけループする
            for(PageSize page : (ArrayList<PageSize>)((ArticleListResult)result).pages) {
            	for(SectionRef section : (ArrayList<SectionRef>)items) {
            		// A page whose menId matches several sections is added once per match and can
            		// appear twice; page.menId must not be null, or equals throws.
            		if(!page.menId.equals(section.menId)) {
            			continue;
            		}
            		
            		list.add(page);
            	}
            }
            ((ArticleListResult)this.result).pages = list;
        	
            final DownloadHistory history = DownloadHistory.load();
            // Eighteen units per kept page, e.g. 5 kept pages give 90.
            final int n = ((ArticleListResult)this.result).pages.size() * 18;
            final DownloadEntry currentEntry = history.getCurrentEntry();
            if (currentEntry != null) {
            	currentEntry.size = n;
            }
        }
        super.execute();
    }
}
