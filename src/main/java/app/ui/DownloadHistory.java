/*
 * Keeps a most-recent-first list of DownloadEntry records, saved as one preference string and
 * shared through a lazily loaded singleton. load parses the stored string and keeps only records
 * for which CacheStore.isCachedKey(url, key) is true. putEntry and the removal methods move or
 * drop entries and rewrite the whole string through save. Progress queries act on the entry whose
 * key matches ScreenConfig.instance.selectedCourseId. List changes lock the history, while
 * progress reads and writes lock the single entry.
 */
package app.ui;

import file.cache.CacheStore;
import app.config.ScreenConfig;
import prefs.PrefsStore;

import java.util.LinkedList;

public final class DownloadHistory
{

    public static DownloadHistory instance = null;
    public final LinkedList entries = new LinkedList<DownloadEntry>();

    public static DownloadHistory load()
    {
        if(instance != null)
        {
            return instance;
        } else
        {
            instance = new DownloadHistory();
            // A missing preference reads as an empty string, which gives an empty history.
            String prefStr = PrefsStore.prefs.getString("DownloadHistory", "");
            if( !prefStr.equals("") )
            {
                String entriesArr[] = prefStr.split(",");
                // Records are stored newest first, and putEntry pushes each one to the front, so
                // walking backwards restores the saved order. Each accepted record also triggers a
                // full save.
                for( int i = entriesArr.length - 1; i >= 0; i-- ){
                    String events[] = entriesArr[i].split(":");
                    // Four fields are url:progress:size:key, with an empty name and zero speed;
                    // any other count is read as the six-field layout that save writes.
                    if(events.length == 4)
                    {
                        if(CacheStore.isCachedKey(events[0], events[3]))
                                instance.addEntry(
                                        Integer.parseInt(events[1]),
                                              events[0],
                                              events[3],
                                              Integer.parseInt(events[2]));
                    } else
                    {
                        if(CacheStore.isCachedKey(events[0], events[4]))
                                instance.putEntry(
                                        events[0], events[1],
                                        Integer.parseInt(events[2]),
                                        Integer.parseInt(events[3]),
                                              events[4],
                                        Float.parseFloat(events[5]));
                    }
                }
            }
            instance.removeInvalidEntries();
            return instance;
        }
    }

    public final void reduceProgress(int amount)
    {
        final DownloadEntry entry = getCurrentEntry();
        if(entry != null)
            synchronized(entry)
            {
                // Progress clamps at zero: 3 reduced by 5 becomes 0.
                int progress = entry.progress - amount;
                if(progress > 0)
                    entry.progress = progress;
                else
                    entry.progress = 0;
            }
    }

    public final int getProgress()
    {
        final DownloadEntry entry = getCurrentEntry();
        if(entry != null)
        {
            synchronized(entry)
            {
                return entry.progress;
            }
            
        }
        // With no current entry, progress reads as 0, while getSize reports -1.
        return 0;
    }

    public final synchronized DownloadEntry getCurrentEntry()
    {
        for(int i = 0; i < this.entries.size(); i++)
            if(((DownloadEntry)this.entries.get(i)).key.equals(ScreenConfig.instance.selectedCourseId))
                return (DownloadEntry)this.entries.get(i);

        return null;
    }

    public final synchronized DownloadEntry findEntry(String key)
    {
        for(int i = 0; i < this.entries.size(); i++)
            if(((DownloadEntry)this.entries.get(i)).key.equals(key))
                return (DownloadEntry)this.entries.get(i);
        return null;
    }

    public final int getSize()
    {
        final DownloadEntry entry = getCurrentEntry();
        if(entry != null)
            return entry.size;
        return -1;
    }

    public final void incrementProgress()
    {
        final DownloadEntry entry = getCurrentEntry();
        if(entry != null) synchronized(entry)
        {
                int progress = entry.progress;
                // Progress stops at size: with size 10, progress 9 becomes 10 and then stays
                // there.
                if(progress < entry.size)
                    entry.progress = progress + 1;
        }
    }

    public final synchronized void putEntry(String url, String name, int progress, int size, String key, float speed)
    {
        // An existing entry with the same key is reused unchanged; the url, name, progress, size
        // and speed passed in only apply to a new entry. Either way it moves to the front.
        DownloadEntry entry = findEntry(key);
        if( entry == null )
        {
            entry = new DownloadEntry(this, url, name, progress, size, key);
            entry.speed = speed;
        }
        // Removing first keeps a reused entry from appearing twice.
        this.entries.remove(entry);
        this.entries.addFirst(entry);
        save();
    }
    
    public final synchronized void addEntry(int progress, String url, String key, int size)
    {
        putEntry(url, "", progress, size, key, 0.0F);
    }

    public final synchronized void addNamedEntry(String url, int progress, String name, String key, int size)
    {
        putEntry(url, name, progress, size, key, 0.0F);
    }

    public final synchronized void removeCurrentEntry()
    {
        // With no current entry, nothing is removed but the history is still saved.
        DownloadEntry entry = getCurrentEntry();
        entries.remove(entry);
        save();
    }

    public final synchronized void clear()
    {
        this.entries.clear();
        save();
    }

    /**
     * Each entry becomes url:name:progress:size:key:speed, joined by commas, such as
     * u:n:3:10:k:0.0; progress is read under the entry lock.
     */
    public final void save()
    {
        final StringBuilder sb = new StringBuilder();
        for( int i = 0; i < this.entries.size(); i++){
            if(i > 0)
                sb.append(",");
            final DownloadEntry entry = (DownloadEntry) this.entries.get(i);
            sb.append(entry.url);
            sb.append(":");
            sb.append(entry.name);
            sb.append(":");
            int progress;
            synchronized (entry) {
                progress = entry.progress;
            }
            sb.append(progress);
            sb.append(":");
            sb.append(entry.size);
            sb.append(":");
            sb.append(entry.key);
            sb.append(":");
            sb.append(entry.speed);
        }
        PrefsStore.putString("DownloadHistory", sb.toString());
    }

    public final synchronized void removeInvalidEntries()
    {
        // The index advances only when the entry is kept, because removal shifts the next entry
        // into slot i.
        for(int i = 0; i < this.entries.size(); )
        {
            if(!CacheStore.isCachedKey(((DownloadEntry)this.entries.get(i)).url, ((DownloadEntry)this.entries.get(i)).key))
            {
                this.entries.remove(i);
                continue;
            }
            i++;
        }
    }

    public DownloadHistory()
    {
    }
}
