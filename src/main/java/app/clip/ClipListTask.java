/*
 * Download task whose response is parsed by a new ClipListParser set as its XML handler; its
 * result is taken from the parser's head field.
 */
package app.clip;

import app.download.DownloadTask;

public final class ClipListTask extends DownloadTask {

    public ClipListTask(String groupId, String token) {
        super(groupId, token);
        ClipListParser clipListParser = new ClipListParser();
        this.xmlHandler = clipListParser;
        this.result = clipListParser.head;
    }

    public ClipListTask(String revision, String groupId, String token) {
        super(groupId, token);
        ClipListParser clipListParser = new ClipListParser();
        this.xmlHandler = clipListParser;
        this.result = clipListParser.head;
        // The three-argument form also records a revision.
        this.revision = revision;
    }
}
