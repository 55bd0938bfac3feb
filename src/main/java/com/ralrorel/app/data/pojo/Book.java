/*
 * Holds one book entry with an id, a name and an optional list of Volume entries. Each field is
 * optional and stays null when absent.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import lombok.Data;

@Data
@Element(name = "book", required = false)
public class Book implements Serializable {

    @Element(name = "book_id", required = false)
    private String mBookId;

    @Element(name = "book_name", required = false)
    private String mBookName;

    @ElementList(name = "volume_list", required = false)
    private ArrayList<Volume> mVolumeList;

    /**
     * The no-argument constructor lets the XML reader create an instance before it fills in the
     * fields.
     */
    public Book() {
    }

    public Book(String bookId, String bookName, ArrayList<Volume> volumeList) {
        mBookId = bookId;
        mBookName = bookName;
        mVolumeList = volumeList;
    }
}
