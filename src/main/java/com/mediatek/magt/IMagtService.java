/*
 * Declares a Binder interface for a game-tuning service covering session start, event and flag
 * notifications, game config and thread registration, frame targets, boosts, performance reports
 * and index queries. Proxy marshals each call into a Parcel, sends it through remote.transact,
 * then reads back an exception header, an optional int result and any in-place out-parameters.
 * Stub receives the same transaction codes in onTransact, checks the interface token and reads
 * arguments in the exact order Proxy writes them. The two sides share only DESCRIPTOR, the
 * transaction code constants and field order, so a change to any of these must be made on both
 * sides at once. asInterface chooses between the in-process Stub and a Proxy.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a Proxy forwards it across a Binder. For methods
 * returning int, the result is the int read right after the no-exception header in the reply.
 */
public interface IMagtService extends IInterface {
    /*
  function   : int startSession()
   |-> in     : pid, game process pid
   |-> in     : uid, game process uid.
   |-> in     : non-zero value if game is in foreground, or 0 in otherwise
   |-> inout  : system init parameters
   */
  int startSession(final int pid, final int uid,
      final int isForeGround, final SystemInit init)
      throws android.os.RemoteException;

    /*
  function   :void notifyEvent()
   |-> in     : pid, game process pid
   |-> in     : event notification code
   */
  void notifyEvent(final int pid, final int event)
      throws android.os.RemoteException;

    /*
  function   : int registerGameConfigs()
   |-> in     : game configs, include thread ids, etc.
   |-> in     : game config count
   */
  int registerGameConfigs(final GameConfig configs[], final int count)
      throws android.os.RemoteException;

    /*
  function   : int applyGameConfigs()
   |-> in     : game configs, include thread ids, etc.
   |-> in     : game config count
   */
  int applyGameConfigs(final GameConfig configs[], final int count)
      throws android.os.RemoteException;

    /*
  function   : int submitThreadLoads()
   |-> in     : thread loads
   |-> in     : request count
   */
  int submitThreadLoads(final ThreadLoad taskList[], final int count)
      throws android.os.RemoteException;

    /*
  function   : int submitThreadIds()
   |-> in     : thread ids
   |-> in     : request count
   */
  int submitThreadIds(final int threadIds[], final int count)
      throws android.os.RemoteException;

    /*
  function   : int reportPerformance()
   |-> out    : performance report
   |-> out    : system indexes
   */
  int reportPerformance(final PerfReport perfIn, final SystemIndex soIn, final SystemIndex goIn,
      final SystemIndex deIn, final SystemIndex caIn, final SystemIndex swappyIn)
      throws android.os.RemoteException;

  /**
   * The caller supplies systemIndex and it is filled in place from the reply, but only when the
   * server writes a nonzero presence marker before it; the return value is the int read before
   * that marker.
   */
  int queryIndex(final int pid, final int index, final SystemIndex systemIndex)
      throws android.os.RemoteException;
  /**
   * Only the array's length travels to the server, never its elements, and the reply is read back
   * into the same array, so the array's length must equal the length the server writes.
   */
  int queryIndexes(final int pid, final int index, final SystemIndex systemIndex[], final int count)
      throws android.os.RemoteException;

    /*
  function   : int queryState()
   |-> in     : pid, game process pid
  */
  int queryState(final int pid)
      throws android.os.RemoteException;

    /*
  function   : void setFlag()
   |-> in     : pid, game process pid
   |-> in     : flag code
  */
  void setFlag(final int pid, final int flag)
      throws android.os.RemoteException;

    /*
  function   : int queryFlag()
   |-> in     : pid, game process pid
  */
  int queryFlag(final int pid)
      throws android.os.RemoteException;

    /*
  function   : int queryVersion()
   |-> in     : pid, game process pid
  */
  int queryVersion(final int pid)
      throws android.os.RemoteException;

  /*
  function   : int setFrameTarget()
   |-> in     : pid, game process pid
   |-> in     : targetFps, target framerate
   |-> in     : flag
  */
  int setFrameTarget(final int pid, final int targetFps, final int flag)
      throws android.os.RemoteException;

    /*
  function   : void sendTimedEvent()
   |-> in     : pid, game process pid
   |-> in     : type, event type
   |-> in     : code, event code
   |-> in     : value, event value
   |-> in     : time, event time
  */
  void sendTimedEvent(final int pid, final int type, final int code,
      final int value, final long timeMs) throws android.os.RemoteException;

  /**
   * A two-way call with no return value: the reply is read only to rethrow an exception the server
   * may have written.
   */
  void setBoost(final int pid, final int percentage) throws android.os.RemoteException;

  /**
   * Uses transaction code 10000 rather than an offset from FIRST_CALL_TRANSACTION, so it lies
   * outside the consecutive block used by the other methods.
   */
  int getSceneState(final int pid) throws android.os.RemoteException;

  /**
   * Server side of the interface; Proxy is the matching client side, and both must agree on codes
   * and field order.
   */
  abstract class Stub extends android.os.Binder implements IMagtService {
    /**
     * Written first into every request and checked by enforceInterface, and also the key for
     * queryLocalInterface, so every peer must use the identical string.
     */
    private static final String DESCRIPTOR = "com.mediatek.magt.IMagtService";
    /**
     * Codes are FIRST_CALL_TRANSACTION plus an offset, and both sides switch on them, so each
     * value must stay unique and identical on client and server; renumbering one silently routes
     * calls to the wrong case.
     */
    static final int TRANSACTION_startSession = Binder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_notifyEvent = Binder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_registerGameConfigs = Binder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_applyGameConfigs = Binder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_submitThreadLoads = Binder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_submitThreadIds = Binder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_queryIndex = Binder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_queryIndexes = Binder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_setBoost = Binder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_reportPerformance = Binder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_setFrameTarget = Binder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_queryState = Binder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_queryFlag = Binder.FIRST_CALL_TRANSACTION + 12;
    /**
     * Offset 13 is skipped here, yet onTransact still has a case for it that consumes three ints.
     */
    static final int TRANSACTION_setFlag = Binder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_queryVersion = Binder.FIRST_CALL_TRANSACTION + 15;
    /**
     * Offset 16 is skipped, so sendTimedEvent sits at 17 while onTransact handles 16 without a
     * method.
     */
    static final int TRANSACTION_sendTimedEvent = Binder.FIRST_CALL_TRANSACTION + 17;
    /**
     * FIRST_CALL_TRANSACTION is 1, so the other codes run from 1 to 18; 10000 cannot collide with
     * them.
     */
    static final int TRANSACTION_getSceneState = 10000;
    /**
     * Zero flags means a synchronous two-way transact that blocks until the reply arrives. The
     * one-way calls pass FLAG_ONEWAY instead.
     */
    public static final int DEFAULT_FLAGS = 0;

    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
      // returns it, which is what lets asInterface skip the Proxy inside one process.
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
      // The Stub is itself the Binder object that is handed to other processes.
      return this;
    }

    /** The local implementation when b is one, else a proxy that marshals each call to b. */
    public static IMagtService asInterface(IBinder b) {
      // A null binder yields a null interface rather than a Proxy wrapping null.
      if (b == null) {
        return null;
      }
      // Non-null only when b is a Stub in this process attached with the same descriptor; a binder
      // from another process returns null here.
      IInterface local = b.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IMagtService) {
        return (IMagtService) local;
      }
      // A remote binder: from here on, every call is marshalled through Parcels and
      // remote.transact.
      return new Proxy(b);
    }

    /**
     * Returns true for each code it recognises. The reply layout in each case must mirror what the
     * matching Proxy method reads, field for field.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // Incoming calls are not dispatched: the arguments are consumed and a zero status is returned.
      switch (code) {
        // Answered before any enforceInterface check, so a caller can learn the token without
        // presenting it.
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
        case TRANSACTION_startSession: {
          // Throws SecurityException when the caller's token does not match DESCRIPTOR, so every
          // case below requires Proxy-style framing.
          data.enforceInterface(descriptor);
          // Parcels are read by position, so pid, uid and isForeGround must be consumed in order
          // to reach the init marker.
          data.readInt();
          data.readInt();
          data.readInt();
          SystemInit init;
          // A leading int of 1 marks a present parcelable and 0 marks null, which matches Proxy
          // writing 1 before init.
          if ((0 != data.readInt())) {
            init = SystemInit.CREATOR.createFromParcel(data);
          } else {
            init = null;
          }
          // Layout must match Proxy.startSession exactly: exception header, result int, then the
          // presence marker and the init fields.
          reply.writeNoException();
          reply.writeInt(0);
          if ((init != null)) {
            reply.writeInt(1);
            // The flag value 1 is PARCELABLE_WRITE_RETURN_VALUE, telling writeToParcel that the
            // object is being sent back as a result.
            init.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_notifyEvent: {
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          // No result int follows because notifyEvent is void, and Proxy only calls readException
          // on this reply.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerGameConfigs: {
          data.enforceInterface(descriptor);
          // createTypedArray reads the length, then each element in the form Proxy's
          // writeTypedArray produced, which leaves the trailing count int next in line.
          data.createTypedArray(GameConfig.CREATOR);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_applyGameConfigs: {
          data.enforceInterface(descriptor);
          data.createTypedArray(GameConfig.CREATOR);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_submitThreadLoads: {
          data.enforceInterface(descriptor);
          // Uses the same framing as the config calls: a typed array, then a separate count int.
          data.createTypedArray(ThreadLoad.CREATOR);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_submitThreadIds: {
          data.enforceInterface(descriptor);
          // createIntArray mirrors writeIntArray: it reads a length, with -1 meaning null, then
          // that many ints.
          data.createIntArray();
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_queryIndex: {
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          // A newly constructed SystemIndex is sent back, so the client's object receives whatever
          // field values a new instance holds.
          SystemIndex sysIndex = new SystemIndex();
          reply.writeNoException();
          reply.writeInt(0);
          // Marker 1 tells Proxy.queryIndex to call readFromParcel on its argument.
          reply.writeInt(1);
          sysIndex.writeToParcel(reply, 1);
          return true;
        }
        case TRANSACTION_queryIndexes: {
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          SystemIndex[] indexes;
          // Proxy sends only the array length, with -1 for a null array, so the server sizes its
          // result array from this one int.
          int len = data.readInt();
          // Lengths above 1000000 are rejected before allocation. For example, 2000000 throws
          // BadParcelableException, while 10 allocates a ten-slot array.
          if (len > 1000000) {
            throw new android.os.BadParcelableException("Array too large: " + len);
          } else if ((len < 0)) {
            indexes = null;
          } else {
            indexes = new SystemIndex[len];
          }
          // The count int follows the length and is read only to keep the parcel position aligned.
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          // writeTypedArray writes the length and then, for each element, either 0 for null or 1
          // followed by the fields. This array holds only nulls, so Proxy's readTypedArray stores
          // null into each slot of the caller's array.
          reply.writeTypedArray(indexes, 1);
          return true;
        }
        case TRANSACTION_setBoost: {
          data.enforceInterface(descriptor);
          // Consumes pid and percentage; the reply carries only the exception header, matching
          // Proxy.setBoost.
          data.readInt();
          data.readInt();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_reportPerformance: {
          data.enforceInterface(descriptor);
          // Proxy writes nothing after the token for this code, so no arguments are read here; six
          // new objects go back as out-values.
          PerfReport report = new PerfReport();
          SystemIndex specificResult = new SystemIndex();
          SystemIndex generalResult = new SystemIndex();
          SystemIndex decisionResult = new SystemIndex();
          SystemIndex processResult = new SystemIndex();
          SystemIndex swappyResult = new SystemIndex();
          reply.writeNoException();
          reply.writeInt(0);
          // Each of the six objects is preceded by marker 1 and must follow the order Proxy reads
          // them in: the report first, then the five indexes matching soIn, goIn, deIn, caIn and
          // swappyIn.
          reply.writeInt(1);
          report.writeToParcel(reply, 1);
          reply.writeInt(1);
          specificResult.writeToParcel(reply, 1);
          reply.writeInt(1);
          generalResult.writeToParcel(reply, 1);
          reply.writeInt(1);
          decisionResult.writeToParcel(reply, 1);
          reply.writeInt(1);
          processResult.writeToParcel(reply, 1);
          reply.writeInt(1);
          swappyResult.writeToParcel(reply, 1);
          return true;
        }
        case TRANSACTION_setFrameTarget: {
          data.enforceInterface(descriptor);
          // Consumes pid, targetFps and flag in the order Proxy.setFrameTarget writes them.
          data.readInt();
          data.readInt();
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_queryState: {
          data.enforceInterface(descriptor);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        case TRANSACTION_queryFlag: {
          data.enforceInterface(descriptor);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        // transaction code without a client-side method
        case Binder.FIRST_CALL_TRANSACTION + 13: {
          // Three ints are consumed and no reply is written.
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          data.readInt();
          return true;
        }
        case TRANSACTION_setFlag: {
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          // No reply is written, because Proxy sends setFlag with FLAG_ONEWAY and a null reply
          // parcel.
          return true;
        }
        case TRANSACTION_queryVersion: {
          data.enforceInterface(descriptor);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        // transaction code without a client-side method
        case Binder.FIRST_CALL_TRANSACTION + 16: {
          data.enforceInterface(descriptor);
          data.readInt();
          data.readInt();
          data.readInt();
          return true;
        }
        case TRANSACTION_sendTimedEvent: {
          data.enforceInterface(descriptor);
          // Four ints and then the long time, matching Proxy.sendTimedEvent's write order; no
          // reply is written because that call is one-way.
          data.readInt();
          data.readInt();
          data.readInt();
          data.readInt();
          data.readLong();
          return true;
        }
        case TRANSACTION_getSceneState: {
          data.enforceInterface(descriptor);
          data.readInt();
          reply.writeNoException();
          reply.writeInt(0);
          return true;
        }
        default:
          break;
      }

      // Unrecognised codes fall through to Binder's default handling, which returns false for
      // codes it does not know.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client side of the interface. Each method obtains parcels from the pool, writes the token
     * and then the arguments, transacts, reads the reply in server order, and recycles the parcels
     * in finally.
     */
    public static final class Proxy implements IMagtService {
      /**
       * The service's binder. Every call goes through it, and asBinder returns it so the proxy can
       * be passed on or compared by binder identity.
       */
      public final IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final int startSession(int pid, int uid, int isForeGround, SystemInit init) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(uid);
          data.writeInt(isForeGround);
          data.writeInt(1);
          // Flag 0 marks a plain argument write, unlike the 1 the server uses when returning a
          // value.
          init.writeToParcel(data, 0);
          this.remote.transact(Stub.TRANSACTION_startSession, data, reply, DEFAULT_FLAGS);
          // readException rethrows any exception the server wrote, so the result int is read only
          // after a clean header.
          reply.readException();
          _result = reply.readInt();
          // When the server marks init present, its fields overwrite the caller's object in place
          // instead of producing a new one.
          if ((0 != reply.readInt())) {
            init.readFromParcel(reply);
          }
        } finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final void notifyEvent(int pid, int event) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(event);
          remote.transact(TRANSACTION_notifyEvent, data, reply, DEFAULT_FLAGS);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int registerGameConfigs(GameConfig configs[], int count) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // writeTypedArray writes the array length, -1 for null, then each element; count is sent
          // as its own int, independent of configs.length.
          data.writeTypedArray(configs, 0);
          data.writeInt(count);
          remote.transact(TRANSACTION_registerGameConfigs, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int applyGameConfigs(GameConfig configs[], int count) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeTypedArray(configs, 0);
          data.writeInt(count);
          remote.transact(TRANSACTION_applyGameConfigs, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int submitThreadLoads(ThreadLoad taskList[], int count) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Same framing as registerGameConfigs, with ThreadLoad elements; the server reads them
          // back using ThreadLoad.CREATOR.
          data.writeTypedArray(taskList, 0);
          data.writeInt(count);
          remote.transact(TRANSACTION_submitThreadLoads, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int submitThreadIds(int[] threadIds, int count) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // writeIntArray writes the length, -1 for null, then the values; count follows as a
          // separate int.
          data.writeIntArray(threadIds);
          data.writeInt(count);
          remote.transact(TRANSACTION_submitThreadIds, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int reportPerformance(PerfReport perfIn, SystemIndex soIn, SystemIndex goIn,
          SystemIndex deIn, SystemIndex caIn, SystemIndex swappyIn) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // No arguments follow the token: all six parameters are pure out-values, filled from the
          // reply in a fixed order.
          remote.transact(TRANSACTION_reportPerformance, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
          // Each block reads a presence marker and, when it is nonzero, fills the matching
          // argument in place, so an argument must be non-null whenever the server marks it
          // present.
          if ((0 != reply.readInt())) {
            perfIn.readFromParcel(reply);
          }
          if ((0 != reply.readInt())) {
            soIn.readFromParcel(reply);
          }
          if ((0 != reply.readInt())) {
            goIn.readFromParcel(reply);
          }
          if ((0 != reply.readInt())) {
            deIn.readFromParcel(reply);
          }
          if ((0 != reply.readInt())) {
            caIn.readFromParcel(reply);
          }
          if ((0 != reply.readInt())) {
            swappyIn.readFromParcel(reply);
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int queryIndex(int pid, int index, SystemIndex sysIndex) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(index);
          remote.transact(TRANSACTION_queryIndex, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
          if ((0 != reply.readInt())) {
            sysIndex.readFromParcel(reply);
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int queryIndexes(int pid, int index, SystemIndex[] sysIndex, int count) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(index);
          // Only the length is sent, with -1 standing for null, so the server can size its result
          // array without receiving any elements.
          if (sysIndex == null) {
            data.writeInt(-1);
          } else {
            data.writeInt(sysIndex.length);
          }
          data.writeInt(count);
          remote.transact(TRANSACTION_queryIndexes, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
          // readTypedArray requires the incoming length to equal sysIndex.length and fails
          // otherwise. It then replaces each entry, setting it to null when that element's marker
          // is 0.
          reply.readTypedArray(sysIndex, SystemIndex.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int queryState(int pid) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          remote.transact(TRANSACTION_queryState, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final void setFlag(int pid, int flag) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(flag);
          // FLAG_ONEWAY returns as soon as the request is queued, so no reply parcel is obtained
          // and no remote exception comes back.
          remote.transact(TRANSACTION_setFlag, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public final int queryFlag(int pid) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          remote.transact(TRANSACTION_queryFlag, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int queryVersion(int pid) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          remote.transact(TRANSACTION_queryVersion, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final int setFrameTarget(int pid, int targetFps, int flag) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(targetFps);
          data.writeInt(flag);
          remote.transact(TRANSACTION_setFrameTarget, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

      @Override
      public final void sendTimedEvent(int pid, int type, int code, int value, long time) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(type);
          data.writeInt(code);
          data.writeInt(value);
          // Time is written as a long after the four ints, and Stub reads it with readLong in the
          // same position.
          data.writeLong(time);
          // Fire-and-forget like setFlag, so the caller cannot tell whether the event was handled.
          remote.transact(TRANSACTION_sendTimedEvent, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }

      @Override
      public final void setBoost(int pid, int percentage) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          data.writeInt(percentage);
          // Synchronous even though it returns nothing: the caller waits for the reply and still
          // gets any remote exception through readException.
          remote.transact(TRANSACTION_setBoost, data, reply, DEFAULT_FLAGS);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final int getSceneState(int pid) throws RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        int _result;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(pid);
          // Sent with the literal code 10000, which is outside the FIRST_CALL_TRANSACTION block
          // the other methods use.
          remote.transact(TRANSACTION_getSceneState, data, reply, DEFAULT_FLAGS);
          reply.readException();
          _result = reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
        return _result;
      }

    }
  }
}
