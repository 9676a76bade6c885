/*
 * Plain holder that pairs a stream identifier with a note. The public no-argument constructor and
 * getter/setter pairs let reflection-based mappers create and fill it.
 */
package com.lorbelia.troutroutes.favorites;

public class StreamNoteModel {
    private String stream_gid2;
    private String note;

    public StreamNoteModel() { }

    public StreamNoteModel(String stream_gid2, String note) {
        this.stream_gid2 = stream_gid2;
        this.note = note;
    }

    public String getStream_gid2() {
        return stream_gid2;
    }

    public void setStream_gid2(String stream_gid2) {
        this.stream_gid2 = stream_gid2;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


}
