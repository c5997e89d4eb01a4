/*
 * Declares what a sample entry box must offer: the Box operations for size, type, parsing, parent
 * links and writing itself, plus the Container operations for listing child boxes by class with an
 * optional recursive flag. It adds a data reference index that can be read and set, an offset, a
 * setter that replaces the child list, and writeContainer, which writes to a channel.
 * Implementations supply all behaviour, and the interface fixes no order of calls.
 */
package com.coremedia.iso.boxes.sampleentry;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import com.googlecode.mp4parser.DataSource;
import com.coremedia.iso.BoxParser;

public interface SampleEntry extends Box, Container {

    int getDataReferenceIndex();

    void setDataReferenceIndex(int dataReferenceIndex);

    @Override
    long getSize();

    @Override
    String getType();

    @Override
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException;

    long getOffset();

    @Override
    Container getParent();

    @Override
    void setParent(Container parent);

    @Override
    List<Box> getBoxes();

    void setBoxes(List<Box> boxes);

    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz);

    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz, boolean recursive);

    @Override
    void getBox(WritableByteChannel program) throws IOException;

    @Override
    ByteBuffer getByteBuffer(long start, long size) throws IOException;

    void writeContainer(WritableByteChannel os) throws IOException;

}
