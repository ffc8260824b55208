package com.inet.lib.io;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 *   {@link Writer} implementation that outputs to a {@link StringBuilder}.
 * </p>
 * <p>
 *   <b>NOTE:</b> This implementation is an alternative to <code>java.io.StringWriter</code>.
 *   Unlike that class, this class has no synchronized methods.
 * </p>
 *
 */
public class StringBuilderWriter extends Writer {

  /* the delegate builder */
  private final StringBuilder builder;

  /**
   * Construct a new writer backed by a new {@link StringBuilder}.
   */
  public StringBuilderWriter() {
    this.builder = new StringBuilder();
  }

  /**
   * Construct a new writer that appends to the given {@link StringBuilder}.
   *
   * @param builder
   *          the target builder, must not be <code>null</code>
   */
  public StringBuilderWriter(StringBuilder builder) {
    if (builder == null)
      throw new IllegalArgumentException("Cannot create a StringBuilderWriter with a null target");

    this.builder = builder;
  }

  /**
   * Closing does nothing; the writer keeps accepting writes afterwards.
   */
  @Override
  public void close() throws IOException {
  }

  @Override
  public void flush() throws IOException {
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    this.builder.append(cbuf, off, len);
  }

  @Override
  public Writer append(char c) throws IOException {
    this.builder.append(c);
    return this;
  }

  @Override
  public Writer append(CharSequence csq) throws IOException {
    // A null sequence is appended by StringBuilder as the text "null".
    this.builder.append(csq);
    return this;
  }

  @Override
  public Writer append(CharSequence csq, int start, int end) throws IOException {
    // Null input, a start at or past the length, or an empty or inverted range appends nothing; an
    // end past the length still throws from StringBuilder.
    if (csq != null && start < csq.length() && start < end) {
      this.builder.append(csq, start, end);
    }
    return this;
  }

  @Override
  public void write(char[] cbuf) throws IOException {
    this.builder.append(cbuf);
  }

  @Override
  public void write(int c) throws IOException {
    // The cast keeps the low 16 bits of c.
    this.builder.append((char)c);
  }

  @Override
  public void write(String str) throws IOException {
    this.builder.append(str);
  }

  @Override
  public void write(String str, int off, int len) throws IOException {
    // Converts offset and length to an end index: off 2, len 3 appends characters 2 to 4.
    this.builder.append(str, off, off + len);
  }

  /**
   * Return the content written so far.
   *
   * @return String the content of the underlying {@link StringBuilder}
   */
  @Override
  public String toString() {
    return this.builder.toString();
  }
}
