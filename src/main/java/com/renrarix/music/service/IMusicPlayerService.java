/*
 * Declares the playback operations a music service offers through a binder: queue edits, transport
 * controls, position queries, shuffle and repeat modes, an equalizer band and removal by path.
 * Each method can throw RemoteException because the caller may sit in another process, where
 * MusicPlayerServiceStub unpacks each transaction and calls the matching method.
 */
package com.renrarix.music.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMusicPlayerService extends IInterface {
    /**
     * The stub reads the id as a long and then type and offset as ints, so a client must write
     * them in that order.
     */
    public void enqueueTrack(long id, int type, int offset)
    		throws RemoteException;
    public void playAt(long id, int type, int offset)
    		throws RemoteException;
    public void play()
    		throws RemoteException;
    public void pause()
    		throws RemoteException;
    public void resume()
    		throws RemoteException;
    public void previous()
    		throws RemoteException;
    public void next()
    		throws RemoteException;
    public long getDuration()
    		throws RemoteException;
    public long getPosition()
    		throws RemoteException;
    public long seek(long position)
    		throws RemoteException;
    public int getAudioSessionId()
    		throws RemoteException;
    public void toggleShuffle()
    		throws RemoteException;
    public boolean isPlaying()
    		throws RemoteException;
    public void setRepeat(int repeatMode)
    		throws RemoteException;
    public int getShuffleMode()
    		throws RemoteException;
    public void setQueuePosition(int position)
    		throws RemoteException;
    public void cycleRepeatMode()
    		throws RemoteException;
    public void setEqualizerBand(int band, int level)
    		throws RemoteException;
    public int removeAllByPath(String path)
    		throws RemoteException;
    public int getRepeatMode()
    		throws RemoteException;
}
