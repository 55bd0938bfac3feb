/*
 * Filters a downloaded edition's pages to the configured sections, records a named download
 * history entry, then runs XmlSyncTask.execute. The page filter matches the one in ClipPageSync:
 * each page is added once per section with the same menId, and menId must be non-null.
 */
package app.download;

import java.util.ArrayList;

import app.config.ScreenConfig;
import app.model.ArticleListResult;
import app.model.PageSize;
import app.section.SectionRef;
import app.ui.DownloadHistory;

public final class PageSyncTask extends XmlSyncTask
{
	public PageSyncTask(final String name) {
        super(name);
    }
    
    @Override
	public synchronized void execute() throws Exception {
        if (this.result != null) {
            // The size is taken before filtering, so the history entry gets the unfiltered count.
            // For example, 40 parsed pages with 30 kept records 40, and the count is not
            // multiplied by 18.
            final int size = ((ArticleListResult)this.result).pages.size();
            final ArrayList items = ScreenConfig.instance.items;
            final ArrayList<PageSize> list = new ArrayList<PageSize>();
            //セクションの数だけループする
            for(PageSize page : (ArrayList<PageSize>)((ArticleListResult)result).pages) {
            	for(SectionRef section : (ArrayList<SectionRef>)items) {
            		if(!page.menId.equals(section.menId)) {
            			continue;
            		}
            		
            		list.add(page);
            	}
            }
            ((ArticleListResult)this.result).pages = list;
            final DownloadHistory history = DownloadHistory.load();
            final String name = this.name;
            final ScreenConfig screenConfig = ScreenConfig.instance;
            screenConfig.getClass();
            // Passes the task name, 0, the edition name, the selected course id and the unfiltered
            // page count.
            history.addNamedEntry(name, 0, ((ArticleListResult)this.result).name, screenConfig.selectedCourseId, size);
        }
        super.execute();
    }
}
