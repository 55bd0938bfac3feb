/*
 * Wraps an input stream and copies each byte read into a file, so bytes replayed after reset are
 * not copied a second time. position counts bytes read since the last mark or reset, and written
 * counts bytes copied since the last mark. Only the part of a read beyond written goes to the
 * file.
 */
package app.ui;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CopyingInputStream extends InputStream
{

  public final InputStream input;
  public final FileOutputStream output;
  public int position = 0;
  public int markPosition = -1;
  public int written = 0;
  public int contentLength = -1;
  
  public CopyingInputStream(InputStream input, FileOutputStream output)
  {
    this.input = input;
    this.output = output;
  }
  
  public int available()
    throws IOException
  {
    return this.input.available();
  }
  
  /**
   * Input is closed first; if that throws, output is neither flushed nor closed.
   */
  public void close()
    throws IOException
  {
    this.input.close();
    this.output.flush();
    this.output.close();
  }
  
  public boolean equals(Object other)
  {
    return this.input.equals(other);
  }
  
  public int hashCode()
  {
    return this.input.hashCode();
  }
  
  public void mark(int readLimit)
  {
    this.input.mark(readLimit);
    this.written = 0;
    this.position = 0;
  }
  
  public boolean markSupported()
  {
    return this.input.markSupported();
  }
  
  public int read()
    throws IOException
  {
    int value = this.input.read();
    if (value != -1)
    {
      this.position += 1;
      if (this.position > this.written)
      {
        this.output.write(value);
        this.written += 1;
      }
    }
    return value;
  }
  
  public int read(byte[] buffer)
    throws IOException
  {
    int count = this.input.read(buffer);
    if (count != -1)
    {
      this.position += count;
      if (this.position > this.written)
      {
        // Only the tail past written is copied: with written 10, position 6 and 8 bytes read,
        // position becomes 14 and buffer[4..8) is written.
        int j = this.position;
        int k = this.written;
        this.output.write(buffer, count - (j - k), j - k);
        this.written += this.position - this.written;
      }
    }
    return count;
  }
  
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    length = this.input.read(buffer, offset, length);
    if (length != -1)
    {
      this.position += length;
      if (this.position > this.written)
      {
        int i = this.position;
        int j = this.written;
        this.output.write(buffer, length - (i - j) + offset, i - j);
        this.written += this.position - this.written;
      }
    }
    return length;
  }
  
  public void reset()
    throws IOException
  {
    // written is kept, so replayed bytes up to it are not copied again.
    this.input.reset();
    this.position = 0;
  }
  
  public long skip(long count)
    throws IOException
  {
    if (count <= 0L) {
      return 0L;
    }
    // Skipped bytes go through read(byte[]) and so are copied too; count is narrowed to int for
    // the buffer size.
    int n = read(new byte[(int)count]);
    return n < 0 ? 0L : n;
  }
  
  public String toString()
  {
    return this.input.toString();
  }
}
