/*
 * Turns each IMusicPlayerService method into one blocking binder transaction on the remote binder.
 * Every method hands its action code and arguments to call, which writes the interface token and
 * arguments, transacts, and checks the reply for a remote exception. send, callLong and callInt
 * then read any result and recycle the reply. The argument order and types written for a code must
 * match what MusicPlayerServiceStub reads for it.
 */
package com.renrarix.music.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMusicPlayerService for a service in another process: each call writes its
 * arguments in the order MusicPlayerServiceStub reads them and reads back the result.
 */
class MusicPlayerServiceProxy implements IMusicPlayerService {
    /**
     * The other process's binder, given by whoever builds the proxy; asBinder returns it
     * unchanged.
     */
    private final IBinder remote;

    MusicPlayerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends one call with longs, ints and strings as given, and returns the reply after its
     * exception header; the caller reads the result and recycles it.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        // Both parcels come from the pool. data is recycled in finally on every path, while reply
        // is recycled here only on failure and otherwise passes to the caller.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MusicPlayerServiceStub.DESCRIPTOR);
            // Each argument's boxed type decides its wire form: a Long takes 8 bytes and an
            // Integer 4, so enqueueTrack(7L, 1, -1) writes a long, then two ints. Anything else is
            // cast to String, so a null path goes as a null string and any other type throws
            // ClassCastException.
            for (Object arg : args) {
                if (arg instanceof Long) {
                    data.writeLong((Long) arg);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            // Flags 0 makes the call two-way, so it waits until the stub has written the reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the stub recorded in the reply, before any result is read.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void send(int code, Object... args) throws RemoteException {
        // Calls without a result still pass through call, so an exception raised in the service
        // still reaches the caller.
        call(code, args).recycle();
    }

    private long callLong(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        // Reads the one value after the header, so the stub must reply with a long for these
        // codes.
        long result = reply.readLong();
        reply.recycle();
        return result;
    }

    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public void enqueueTrack(long id, int type, int offset) throws RemoteException {
        // id is written as a long, then type and offset as ints, in that order.
        send(MusicPlayerServiceStub.ACTION_ENQUEUE, id, type, offset);
    }

    @Override
    public void playAt(long id, int type, int offset) throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_PLAY_AT, id, type, offset);
    }

    @Override
    public void play() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_PLAY);
    }

    @Override
    public void pause() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_PAUSE);
    }

    @Override
    public void resume() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_RESUME);
    }

    @Override
    public void previous() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_PREV);
    }

    @Override
    public void next() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_NEXT);
    }

    @Override
    public long getDuration() throws RemoteException {
        return callLong(MusicPlayerServiceStub.ACTION_GET_DURATION);
    }

    @Override
    public long getPosition() throws RemoteException {
        return callLong(MusicPlayerServiceStub.ACTION_GET_POSITION);
    }

    @Override
    public long seek(long position) throws RemoteException {
        // position is a long, so it goes as 8 bytes and the echoed value comes back as a long.
        return callLong(MusicPlayerServiceStub.ACTION_SEEK, position);
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
        return callInt(MusicPlayerServiceStub.ACTION_GET_AUDIO_SESSION_ID);
    }

    @Override
    public void toggleShuffle() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_TOGGLE_SHUFFLE);
    }

    /** The stub sends the boolean as an int, 1 or 0. */
    @Override
    public boolean isPlaying() throws RemoteException {
        return callInt(MusicPlayerServiceStub.ACTION_IS_PLAYING) != 0;
    }

    @Override
    public void setRepeat(int repeatMode) throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_SET_REPEAT, repeatMode);
    }

    @Override
    public int getShuffleMode() throws RemoteException {
        return callInt(MusicPlayerServiceStub.ACTION_GET_SHUFFLE_MODE);
    }

    @Override
    public void setQueuePosition(int position) throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_SET_QUEUE_POSITION, position);
    }

    @Override
    public void cycleRepeatMode() throws RemoteException {
        send(MusicPlayerServiceStub.ACTION_CYCLE_REPEAT_MODE);
    }

    @Override
    public void setEqualizerBand(int band, int level) throws RemoteException {
        // band is written before level.
        send(MusicPlayerServiceStub.ACTION_SET_EQ_BAND, band, level);
    }

    @Override
    public int removeAllByPath(String path) throws RemoteException {
        // path is the only string argument; the reply is the number of removed queue entries, as
        // an int.
        return callInt(MusicPlayerServiceStub.ACTION_REMOVE_ALL_BY_PATH, path);
    }

    @Override
    public int getRepeatMode() throws RemoteException {
        return callInt(MusicPlayerServiceStub.ACTION_GET_REPEAT_MODE);
    }
}
