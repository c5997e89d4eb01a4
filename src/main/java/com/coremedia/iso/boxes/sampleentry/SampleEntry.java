package com.coremedia.iso.boxes.sampleentry;

import g.h.a.g.a;
import g.h.a.g.b;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

/**
 * Joins both inherited contracts in one type. The overrides restate their members so code holding
 * a SampleEntry can call them directly, next to the data reference index and the offset.
 */
public interface SampleEntry extends a, b {

    int getDataReferenceIndex();

    void setDataReferenceIndex(int dataReferenceIndex);

    @Override
    long getSize();

    @Override
    String getType();

    @Override
    void parse(g.k.a.a dataSource, ByteBuffer header, long contentSize, g.h.a.b boxParser) throws IOException;

    long getOffset();

    @Override
    b getParent();

    @Override
    void setParent(b parent);

    @Override
    List<a> getBoxes();

    void setBoxes(List<a> boxes);

    @Override
    <T extends a> List<T> getBoxes(Class<T> clazz);

    @Override
    <T extends a> List<T> getBoxes(Class<T> clazz, boolean recursive);

    @Override
    void getBox(WritableByteChannel program) throws IOException;

    @Override
    ByteBuffer getByteBuffer(long start, long size) throws IOException;

    /**
     * Declared here in addition to getBox, which writes through a channel in the same way.
     */
    void writeContainer(WritableByteChannel os) throws IOException;

}
