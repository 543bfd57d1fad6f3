/*
 * Receives binder calls for IMusicPlayerService on the service side, and subclasses provide the
 * playback methods. onTransact picks a case by transaction code, checks the interface token, reads
 * arguments in the order the client wrote them, calls the method, then writes the no-exception
 * header followed by any result. asInterface gives callers the local object when the binder lives
 * in their process and a proxy otherwise. Codes with no case fall through to Binder.onTransact.
 */
package com.renrarix.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MusicPlayerServiceStub extends Binder
    implements IMusicPlayerService {
    /**
     * Both sides must use the same token. enforceInterface compares the token the client wrote
     * with this value, so changing it makes every call from an older client fail.
     */
    static final String DESCRIPTOR = "com.renrarix.music.service.IPixiMusicPlayerService";

    /**
     * Transaction codes, each unique and equal to what the client sends. Values 1 to 20 lie in the
     * user-call range, apart from reserved codes such as INTERFACE_TRANSACTION.
     */
    static final int ACTION_PLAY = 2;
    static final int ACTION_PAUSE = 3;
    static final int ACTION_RESUME = 4;
    static final int ACTION_IS_PLAYING = 1;
    static final int ACTION_PREV = 5;
    static final int ACTION_NEXT = 6;
    static final int ACTION_GET_DURATION = 7;
    static final int ACTION_GET_POSITION = 8;
    static final int ACTION_SEEK = 9;
    static final int ACTION_GET_AUDIO_SESSION_ID = 10;
    static final int ACTION_TOGGLE_SHUFFLE = 11;
    static final int ACTION_GET_SHUFFLE_MODE = 12;
    static final int ACTION_CYCLE_REPEAT_MODE = 13;
    static final int ACTION_GET_REPEAT_MODE = 14;
    
    static final int ACTION_PLAY_AT = 15;
    static final int ACTION_ENQUEUE = 16;
    static final int ACTION_SET_EQ_BAND = 17;
    
    static final int ACTION_SET_QUEUE_POSITION = 18;
    static final int ACTION_SET_REPEAT = 19;
    static final int ACTION_REMOVE_ALL_BY_PATH = 20;

    /**
     * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the same
     * process returns it directly.
     */
    public MusicPlayerServiceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder with a local IMusicPlayerService registered returns that
     * object, with no parceling. Any other binder is wrapped in MusicPlayerServiceProxy.
     */
    public static IMusicPlayerService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
        if (((iIn != null) && (iIn instanceof IMusicPlayerService))) {
            return ((IMusicPlayerService) iIn);
        }
        return new MusicPlayerServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers an interface-descriptor query with the token and no enforceInterface check,
            // because the caller does not yet know the interface.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ACTION_IS_PLAYING: {
                // enforceInterface throws SecurityException when the caller's token does not
                // match, before any method runs.
                data.enforceInterface(DESCRIPTOR);
                boolean _res = this.isPlaying();
                // The client reads the exception header first and the result after it, so
                // writeNoException must come before any reply value.
                reply.writeNoException();
                // The boolean goes across as an int, 1 for true and 0 for false.
                reply.writeInt(_res ? 1 : 0);
                return true;
            }
            case ACTION_PLAY: {
                data.enforceInterface(DESCRIPTOR);
                this.play();
                reply.writeNoException();
                return true;
            }
            case ACTION_PAUSE: {
                data.enforceInterface(DESCRIPTOR);
                this.pause();
                reply.writeNoException();
                return true;
            }
            case ACTION_RESUME: {
                data.enforceInterface(DESCRIPTOR);
                this.resume();
                reply.writeNoException();
                return true;
            }
            case ACTION_PREV: {
                data.enforceInterface(DESCRIPTOR);
                this.previous();
                reply.writeNoException();
                return true;
            }
            case ACTION_NEXT: {
                data.enforceInterface(DESCRIPTOR);
                this.next();
                reply.writeNoException();
                return true;
            }
            case ACTION_GET_DURATION: {
                data.enforceInterface(DESCRIPTOR);
                long _res = this.getDuration();
                reply.writeNoException();
                reply.writeLong(_res);
                return true;
            }
            case ACTION_GET_POSITION: {
                data.enforceInterface(DESCRIPTOR);
                long _res = this.getPosition();
                reply.writeNoException();
                reply.writeLong(_res);
                return true;
            }
            case ACTION_SEEK: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0;
                _arg0 = data.readLong();
                // The reply carries seek's long return value, not the position that was passed in.
                long _res = this.seek(_arg0);
                reply.writeNoException();
                reply.writeLong(_res);
                return true;
            }
            case ACTION_GET_AUDIO_SESSION_ID: {
                data.enforceInterface(DESCRIPTOR);
                int _res = this.getAudioSessionId();
                reply.writeNoException();
                reply.writeInt(_res);
                return true;
            }
            case ACTION_TOGGLE_SHUFFLE: {
                data.enforceInterface(DESCRIPTOR);
                this.toggleShuffle();
                reply.writeNoException();
                return true;
            }
            case ACTION_GET_SHUFFLE_MODE: {
                data.enforceInterface(DESCRIPTOR);
                int _res = this.getShuffleMode();
                reply.writeNoException();
                reply.writeInt(_res);
                return true;
            }
            case ACTION_CYCLE_REPEAT_MODE: {
                data.enforceInterface(DESCRIPTOR);
                this.cycleRepeatMode();
                reply.writeNoException();
                return true;
            }
            case ACTION_GET_REPEAT_MODE: {
            	data.enforceInterface(DESCRIPTOR);
            	int repeatMode = getRepeatMode();
            	reply.writeNoException();
            	reply.writeInt(repeatMode);
            	return true;
            }
            case ACTION_PLAY_AT: {
            	data.enforceInterface(DESCRIPTOR);
            	// Java evaluates arguments from left to right, so the long id is read first, then
            	// type, then offset, matching the order the client writes them.
            	playAt(data.readLong(), data.readInt(), data.readInt());
            	reply.writeNoException();
            	return true;
            }
            case ACTION_ENQUEUE: {
            	data.enforceInterface(DESCRIPTOR);
            	enqueueTrack(data.readLong(), data.readInt(), data.readInt());
            	reply.writeNoException();
            	return true;
            }
            case ACTION_SET_EQ_BAND: {
            	data.enforceInterface(DESCRIPTOR);
            	// The band number is read first and the level second.
            	setEqualizerBand(data.readInt(), data.readInt());
            	reply.writeNoException();
            	return true;
            }
            case ACTION_SET_QUEUE_POSITION: {
            	data.enforceInterface(DESCRIPTOR);
            	setQueuePosition(data.readInt());
            	reply.writeNoException();
            	return true;
            }
            case ACTION_SET_REPEAT: {
            	data.enforceInterface(DESCRIPTOR);
            	setRepeat(data.readInt());
            	reply.writeNoException();
            	return true;
            }
            case ACTION_REMOVE_ALL_BY_PATH: {
            	data.enforceInterface(DESCRIPTOR);
            	// A null string written by the client reaches removeAllByPath as null.
            	int removed = removeAllByPath(data.readString());
            	reply.writeNoException();
            	reply.writeInt(removed);
            	return true;
            }
        }
        
        // Binder.onTransact handles other system codes and returns false for any code it does not
        // know.
        return super.onTransact(code, data, reply, flags);
    }
}
