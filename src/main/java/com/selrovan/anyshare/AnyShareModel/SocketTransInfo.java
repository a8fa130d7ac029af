/*
 * Describes one chunk of a file transfer on a socket, exchanged as "index:fileIdx:offset:length".
 */
package com.selrovan.anyshare.AnyShareModel;

public class SocketTransInfo {

    public int fileIdx;
    public int index;

    public long offset;
    /**
     * Bytes moved so far; this is not part of the string form, so it restarts at 0 after parsing.
     */
    public long transferred;
    public long length;


    /**
     * Leaves index and offset at 0.
     */
    public SocketTransInfo(int fileIdx) {

        this.fileIdx = fileIdx;
        length = 0;
        transferred = 0;
    }

    /**
     * Needs at least four numeric fields; a shorter or non-numeric string throws.
     */
    public SocketTransInfo(String taskMessageStr) {
        String[] infos = taskMessageStr.split(":");
        index = Integer.parseInt(infos[0]);
        fileIdx = Integer.parseInt(infos[1]);
        offset = Long.parseLong(infos[2]);
        length = Long.parseLong(infos[3]);
    }

    @Override
    public String toString() {
        return index + ":" + fileIdx + ":" + offset + ":" + length;
    }

}
