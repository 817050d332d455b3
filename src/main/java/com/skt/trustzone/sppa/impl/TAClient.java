/*
 * Wraps native calls that open a device, load a trustlet binary into a session, and exchange ISO
 * 7816-style commands with it: a class byte, an instruction byte, two parameter bytes and data. A
 * caller supplies the binary with SetTA and, optionally, persistent data with SetPerSO or a
 * restored buffer with SetSavedSO. OpenTrustlet then connects the device and opens the session. It
 * sends a select command whose reply sizes the saved and current state buffers and reports TUI
 * capability, then optionally sends an initialize command. Execute passes both state buffers on
 * every call and appends a two-byte status word to each response, which GetDATA and GetSW split
 * apart. TUI helpers encode drawable or raw resources and send them as image commands.
 */
package com.skt.trustzone.sppa.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.veltavio.android.util.SPPALog;
import com.veltavio.secure.util.ByteUtils;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.exception.TAException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TAClient {
	/**
	 * Class bytes for callers. Every command built inside this class uses CLA_NORMAL_SM.
	 */
	public final static byte CLA_NORMAL_SM     			= (byte) 0x00;
	public final static byte CLA_ISO7816_SM			     = (byte) 0x04;
	public final static byte  CLA_PROPRIETARY_SM			 = (byte) 0x84;
	public final static byte  CLA_ENC_SM			 		= (byte) 0xA0;
	public final static byte   CLA_ISO7816_ENC_SM			= (byte) 0xA4;			 		
	public final static byte  CLA_PIN_SM			 		= (byte) 0x94;
	
	/**
	 * Internal commands pass 0x00 as the instruction and choose the operation through p1: 0x00
	 * select, 0x01 initialize, 0x11 start TUI, 0x12 set image, 0x20 clear images.
	 */
	public final static byte   INS_VERIFY					= 0x20;
	public final static byte   INS_PUT_KEY					= 0x24;
	public final static byte   INS_PUT_DATA				= (byte)0xDA;
	public final static byte   INS_GET_DATA				= (byte)0xCA;
	public final static byte   INS_INITIALIZE				= (byte)0xFA;
	public final static byte   INS_SELECT					= (byte)0xA4; 

	/**
	 * Compared with the byte at offset 4 of the select response to decide whether TUI commands are
	 * allowed.
	 */
	public final static byte   TBASE_SUPPORT_TUI			= (byte)0x02;
	
	
	/**
	 * Execute appends SW_SUCCESS to non-negative native results, and appends the native status
	 * word to negative ones.
	 */
	public final static short  SW_SUCCESS					= (short) 0x9000;
	public final static short  SW_TUI_CONTINUE				= (short) 0x6B10;
	public final static short  SW_TUI_END					= (short) 0x6B80;
	public final static short  SW_TUI_CANCEL				= (short) 0x6B11;
	public final static short  SW_NOTSUPPORT_TUI			= (short) 0x6B00;
	public final static short  SW_UNKNWON_RESOURCE			= (short) 0x6B01;
	public final static short  SW_UNKNOWN					= (short) 0x6F00;	 
	
	/**
	 * Set only by the static initializer when the first native library loads. The constructor and
	 * connectDevice check it before any native call.
	 */
	public static boolean	teeLibraryLoaded				= false;
	
	public Context			m_Context;
	/**
	 * Null means no device is open. connectDevice stores the mcOpenDevice result here, and
	 * CloseDevice resets it to null.
	 */
	public Integer			m_nDeviceHandle					= null;
	public String			m_sVersion						= null;
	
	public int				m_nTrustletID					= 0;
	public String   		m_sTrustletUUID					= null;
	/**
	 * OpenTrustlet refuses to run when this is null or shorter than 10 bytes.
	 */
	public byte[] 			m_TA							= null;
	
	public boolean			m_bSessionOpen					= false;

	/**
	 * Both state buffers are handed to every mcExecute call. The one-byte arrays created elsewhere
	 * act only as placeholders until the select response gives the real sizes: m_SavedSize from
	 * bytes 0-1 and m_CurSize from bytes 2-3.
	 */
	public byte[] 			m_Current						= null;
	public byte[] 			m_Saved							= null;
	public byte[] 			m_PerSO							= null;
	public int				m_CurSize						= 0;
	public int				m_SavedSize						= 0;
	
	/**
	 * Read from the select response: status at offset 4, then width, height and the two densities
	 * as 4-byte integers at offsets 5, 9, 13 and 17. The integers are read only when TUI is
	 * supported and the response is long enough.
	 */
	public byte			m_TUIStatus						= 0;
	public int				m_TUIWidth						= 0;
	public int				m_TUIHeight						= 0;
	public int				m_TUIWDensity					= 0;
	public int				m_TUIHDensity					= 0;
	
	/**
	 * Becomes true once SetPerSO receives non-null data. Nothing in this class sets it back to
	 * false.
	 */
	public boolean m_Created = false;
	
	/**
	 * Drops the trailing two-byte status word. For example, [AA BB 90 00] becomes [AA BB], and any
	 * input of two bytes or fewer yields an empty array.
	 */
	static public byte[] GetDATA(byte[] input){
		if(input.length <= 2){
			return new byte[0];
		}else{
			byte[] ret = new byte[input.length-2];
			System.arraycopy(input, 0, ret, 0, ret.length);
			return ret;
		}
	}
	
	/**
	 * Combines the last two bytes through ByteUtils. Input shorter than two bytes gives 0, which
	 * OpenTrustlet accepts as success alongside SW_SUCCESS.
	 */
	static public short GetSW(byte[] input){
		if(input.length < 2){
			return 0;
		}else{
			return (short)ByteUtils.ByteArray2Short(new byte[]{input[input.length-2], input[input.length-1]});
		}
	}
	
	/**
	 * Connects only when the native library loaded. A connect failure is logged rather than
	 * thrown, so the object is still built without a device handle.
	 */
	public TAClient(Context context) {
		m_Context = context;
		
		
		if(teeLibraryLoaded){
			try {
				Connect();
			} catch (TAException e) {
				SPPALog.e(e);
			}
		}
	}
	
	/**
	 * A non-negative mcExecute result is the number of output bytes written into rsp. Execute
	 * decodes negative results.
	 */
	public final native int mcOpenDevice();
	public final native int mcCloseDevice();
	public final native int mcCloseSession();
	public final native int mcOpenTrustlet(Context context, int trustletID, String trustletUUID, byte[] binary, boolean bEnc);
	public final native int mcExecute(byte cla, byte ins, byte p1, byte p2, byte[] cmd, byte[] rsp, byte[] saved, byte[] current);
	
	public final native String mcVersion();
	
	public native void SetTimeout(int nTime);

	static {
		// Only the first library's load sets teeLibraryLoaded. A failure loading the second
		// library is swallowed without logging.
		try{
			System.loadLibrary("TeeClient");
			teeLibraryLoaded = true;
		}catch(UnsatisfiedLinkError e){
			SPPALog.e("TAClient", "TeeClient Load Error");
		}
		
		try{
			System.loadLibrary("SecureSKTZ");
		}catch(UnsatisfiedLinkError e){}		
	}
	
	/**
	 * Passes false, so an already open handle is reused instead of reopened.
	 */
	public int Connect() throws TAException{
		return connectDevice(false);
	}
	
	
	public final int OpenTrustlet(int trustletId, String trustletUUID) throws TAException{
		SPPALog.i_f("TAClient", "OpenTrustlet() %d, %s : %s", trustletId, trustletUUID, TrustZoneConstants.TA_ENCRYPT);
		// A missing or too-short binary fails with code 27648 before any device call is made.
		if(m_TA == null || m_TA.length < 10){
			SPPALog.e("TAClient", "OpenTrustlet() MCOpenTrustlet Failed : No Loading TA Files, '" + trustletUUID + "'");
			throw new TAException(String.format("OpenTrustlet() MCOpenTrustlet Failed : [%s] No Loading TA Files", trustletUUID, 27648), 27648);
		}else{
			Connect();
		}

		int nRet = mcOpenTrustlet(m_Context, trustletId, trustletUUID, m_TA, TrustZoneConstants.TA_ENCRYPT);
		if(nRet != 0){
			SPPALog.e("TAClient", "OpenTrustlet() MCOpenTrustlet Failed " + nRet + ", '" + trustletUUID + "'");
			throw new TAException(String.format("OpenTrustlet() MCOpenTrustlet Failed : [%s] 0x%08x", trustletUUID, nRet), nRet);
		}

		m_nTrustletID = trustletId;
		m_sTrustletUUID = trustletUUID;
		
		// Placeholders so the select command below has non-null state buffers to pass to the
		// native side.
		if(m_Saved == null) SetSavedSO(new byte[1]);
		if(m_Current == null) m_Current = new byte[1];
		
		SPPALog.i("TAClient", "OpenTrustlet() MCOpenTrustlet Select '" + trustletUUID + "'");
		// The select command asks for up to 64 response bytes. A non-success status is returned as
		// a value rather than thrown, leaving m_bSessionOpen false.
		byte[] result = Execute(CLA_NORMAL_SM, (byte)0x00, (byte)0x00, (byte)0x00, null, 64);
		if(result == null){
			return SW_UNKNOWN;
		}else if(GetSW(result) == TAClient.SW_SUCCESS || GetSW(result) == 0){
			m_SavedSize = ByteUtils.ByteArray2Short(result);
			m_CurSize = ByteUtils.ByteArray2Short(result, 2);
			m_TUIStatus = result[4];
			if(IsTUISupport()){
				if(result.length >= 9) m_TUIWidth = ByteUtils.ByteArray2Integer(result, 5);
				if(result.length >= 13) m_TUIHeight = ByteUtils.ByteArray2Integer(result, 9);
				if(result.length >= 17) m_TUIWDensity = ByteUtils.ByteArray2Integer(result, 13);
				if(result.length >= 21) m_TUIHDensity = ByteUtils.ByteArray2Integer(result, 17);
			}
		}else{
			return GetSW(result);
		}
		
		// A null or placeholder saved buffer becomes a zeroed buffer of the reported size. A
		// smaller restored buffer is grown with its contents kept at the front, so 100 bytes
		// against a reported 128 gives 128 bytes with the first 100 copied. A larger buffer is
		// kept as it is.
		if(m_Saved == null || m_Saved.length == 1){
			m_Saved = new byte[m_SavedSize];
			if(TrustZoneConstants.Debug()) SPPALog.i("TAClient", "OpenTrustlet() Set Default Saved , '" + trustletUUID + "'");
		}
		if(m_Saved.length != m_SavedSize){
			SPPALog.e("TAClient", "OpenTrustlet() check Saved Size , '" + trustletUUID + "' : " + m_Saved.length + " " + m_SavedSize);
			if(m_SavedSize > m_Saved.length){
				byte[] temp = new byte[m_SavedSize];
				System.arraycopy(m_Saved, 0, temp, 0, m_Saved.length);
				m_Saved = temp;
			}
		}
		// The current buffer is replaced with zeros on every open, whatever it held before.
		m_Current = new byte[m_CurSize];
		
		SPPALog.v("TAClient", "OpenTrustlet(), before Initialize TA Data");
		
		if(nRet != 0){
			m_sTrustletUUID = null;
			SPPALog.e("TAClient", "MCOpenTrustlet Failed " + nRet + ", '" + trustletUUID + "', Length='" + m_TA.length);
			throw new TAException(String.format("OpenTrustlet() Select Failed : [%s] 0x%08x", trustletUUID, nRet), nRet);
		}else{
			
			
			// Initialize sends the persistent data with p1 0x01. A null response or a non-success
			// status clears m_sTrustletUUID and throws that status.
			if(m_PerSO != null){
				if(TrustZoneConstants.Debug()) SPPALog.i("TAClient", "OpenTrustlet() Initialize with PerSO");
				result = Execute(CLA_NORMAL_SM, (byte)0x00, (byte)0x01, (byte)0x00, m_PerSO, m_PerSO.length);
				if(result == null){
					m_sTrustletUUID = null;
					SPPALog.e("TAClient", "OpenTrustlet() Init Failed " + nRet + ", '" + trustletUUID + "', Length='" + m_TA.length);
					throw new TAException(String.format("OpenTrustlet() Init Failed : [%s] UNKNOWN 0x%08x", trustletUUID, SW_UNKNOWN), SW_UNKNOWN);
				}else if(GetSW(result) == TAClient.SW_SUCCESS || GetSW(result) == 0){
				}else{
					m_sTrustletUUID = null;
					SPPALog.e("TAClient", "MCOpenTrustlet Init Failed " + nRet + ", '" + trustletUUID + "', Length='" + m_TA.length);
					throw new TAException(String.format("OpenTrustlet() Init Failed : [%s] 0x%08x", trustletUUID, GetSW(result)), GetSW(result));
				}
			}else{
				SPPALog.v("TAClient", "OpenTrustlet(), m_PerSO is null");
			}
			
			
		}
		
		// Reached only after the select and the optional initialize succeed. IsValid reports this
		// flag, and the reload path in Execute depends on it being false.
		m_bSessionOpen = true;
		return nRet;
	}
	
	/**
	 * Both overloads always throw. The second appends the detail in hex to the message: msg "X"
	 * with detail 255 gives "X 0xff".
	 */
	public final void ThrowTAException(String msg, int sw) throws TAException{
		throw new TAException(msg, sw);
	}
	public final void ThrowTAException(String msg, int sw, int detail) throws TAException{
		throw new TAException(String.format("%s 0x%x", msg, detail), sw);
	}
	
	/**
	 * Throws code 15 when the native library is absent. With bReopen, an existing handle is closed
	 * first, without closing the session, so a new one is opened.
	 */
	public final int connectDevice(boolean bReopen) throws TAException{
		if(!teeLibraryLoaded) ThrowTAException("Not Support TA, No MCLibrary", 15);
		
		if(bReopen && m_nDeviceHandle != null) CloseDevice(false);
		
		if(m_nDeviceHandle == null){
			m_nDeviceHandle = mcOpenDevice();
			SPPALog.d_f("TAClient", "OpenDevice %d", m_nDeviceHandle);
		}
		return m_nDeviceHandle;
	}
	
	/**
	 * With bSession, the open trustlet is closed first. The native close runs only when the stored
	 * handle equals 0, but the field is cleared for any stored value, so the next connectDevice
	 * opens again.
	 */
	public void CloseDevice(boolean bSession){
		if(bSession && m_sTrustletUUID != null)CloseTrustlet(m_sTrustletUUID);
		if(m_nDeviceHandle == null) return;
		if(m_nDeviceHandle == 0){
			mcCloseDevice();
			if(TrustZoneConstants.Debug()) SPPALog.d("TAClient", "CloseDevice");
		}
		m_nDeviceHandle = null;
	}
	
	public final boolean IsCreated(){
		return m_Created;
	}
	
	/**
	 * Returns false when no trustlet is recorded. Otherwise it compares with equals, so a null
	 * argument also gives false.
	 */
	public final boolean IsOpenTrustlet(String UUID){
		if(m_sTrustletUUID == null){
			return false;
		}
		return m_sTrustletUUID.equals(UUID);
	}
	
	/**
	 * Caches the first version string. A connect failure returns "" without caching, so a later
	 * call tries again.
	 */
	public String GetVersion(){
		if(m_sVersion == null){
			try {
				Connect();
			} catch (TAException e) {
				SPPALog.e(e);
				return "";
			}
			m_sVersion = mcVersion();
		}
		
		return m_sVersion;
	}

	/**
	 * Images are cleared while the session is still open, before the native close. Returns 0
	 * without a native call when no trustlet is recorded.
	 */
	public final int CloseSession(){
		if(TrustZoneConstants.Debug()) SPPALog.d("TAClient", "CloseSession");
		
		if(m_sTrustletUUID == null) return 0;
		ClearImages();
		int nRet = mcCloseSession();
		m_bSessionOpen = false;
		m_sTrustletUUID = null;
		return nRet;
	}
	
	/**
	 * Acts only when uuid matches the recorded trustlet. uuid must be non-null because equals is
	 * called on it. Unlike CloseSession, this does not clear TUI images.
	 */
	public final int CloseTrustlet(String uuid){
		if(TrustZoneConstants.Debug()) SPPALog.d("TAClient", "CloseTrustlet, UUID:" + uuid);
		if(!uuid.equals(m_sTrustletUUID)) return 0;
		int nRet = mcCloseSession();
		m_bSessionOpen = false;
		m_sTrustletUUID = null;
		return nRet;
	}
	
	public boolean IsValid(){
		return m_bSessionOpen;
	}
	
	/**
	 * Closes the recorded trustlet and then the device.
	 */
	public void Disconnect(){
		CloseDevice(true);
	}
	
	/**
	 * The resource must be a BitmapDrawable because of the cast. The bitmap is encoded as PNG at
	 * its own size.
	 */
	static public final byte[] getDrawableResource(Context context, int nResID){
		final BitmapDrawable bmpDrawable = ((BitmapDrawable)context.getResources().getDrawable(nResID));
		final Bitmap img = bmpDrawable.getBitmap();
		
		ByteArrayOutputStream   bao = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.PNG, 100, bao );
		byte[] b = bao.toByteArray() ;
		if(TrustZoneConstants.Debug()) SPPALog.i_f("TAClient", "##getDrawableResource 0x%X, %d, (%d,%d) ", nResID, b.length, img.getWidth(), img.getHeight());
		return b;
	}
	
	static public final byte[] getDrawableResource(Context context, int nResID, int sx, int sy){
		final BitmapDrawable bmpDrawable = ((BitmapDrawable)context.getResources().getDrawable(nResID));
		Bitmap img = bmpDrawable.getBitmap();
		
		// Scales only when both targets are positive and the size differs. A 200x100 bitmap with
		// sx 100 and sy 0 is sent unscaled.
		if((img.getWidth() != sx || img.getHeight() != sy) && sx>0 && sy>0){
			img = Bitmap.createScaledBitmap(img, sx, sy, false);
		}
		
		
		ByteArrayOutputStream   bao = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.PNG, 100, bao );
		byte[] b = bao.toByteArray() ;
		if(TrustZoneConstants.Debug()) SPPALog.i_f("TAClient", "##getDrawableResource 0x%X, %d, (%d,%d) ", nResID, b.length, img.getWidth(), img.getHeight());
		return b;
	}
	
	/**
	 * Resource id 0 returns null. A ratio of 0 or 1 keeps the size, and any other ratio multiplies
	 * and truncates: 101x50 at 0.5 becomes 50x25.
	 */
	static public final byte[] getDrawableResource(Context context, int nResID, float ratio){
		if(nResID == 0) return null;
		final BitmapDrawable bmpDrawable = ((BitmapDrawable)context.getResources().getDrawable(nResID));
		Bitmap img = bmpDrawable.getBitmap();
		
		if(ratio == 0 || ratio == 1.0f){
		}else
			img = Bitmap.createScaledBitmap(img, (int)(img.getWidth()*ratio), (int)(img.getHeight()*ratio), false);

		ByteArrayOutputStream   bao = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.PNG, 100, bao );
		byte[] b = bao.toByteArray() ;
		if(TrustZoneConstants.Debug()) SPPALog.i_f("TAClient", "##getDrawableResource 0x%X, %d, (%d,%d) ", nResID, b.length, img.getWidth(), img.getHeight());
		return b;
	}
	
	/**
	 * Reads in 8 KB chunks until read returns less than 1. On IOException the stack trace is
	 * printed and the bytes read so far are returned.
	 */
	static public final byte[] getRawResource(Context context, int nResID){
		InputStream is = context.getResources().openRawResource(nResID);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] byteBuffer = new byte[1024*8];
		int len = -1;
		try {
			while((len = is.read(byteBuffer)) >= 1) {
				baos.write(byteBuffer,0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {e.printStackTrace();}
		}
		

		byte[] b = baos.toByteArray() ;
		if(TrustZoneConstants.Debug()) SPPALog.i_f("TAClient", "##getRawResource %x %d", nResID, b.length);
		return b;
	}
	
	/**
	 * Fails with code 264 unless the select response reported TUI support. Sends p1 0x11 with the
	 * type as p2.
	 */
	public final byte[] StartTUI(byte type, byte[] input, int outLen) throws TAException{
		if(!IsTUISupport()) ThrowTAException("Not Support TUI", 264);
		byte[] result = Execute(CLA_NORMAL_SM, (byte)0x00, (byte)0x11, type, input, outLen);
		return result;
	}
	
	/**
	 * The payload is a 10-byte header followed by the image. The header holds x, y, width and
	 * height as 2 bytes each via ByteUtils, then align_x and align_y. A 500-byte image gives 510
	 * bytes with the image at offset 10.
	 */
	public final byte[] SetTUIImage(byte tui_type, byte[] rgba_image, short x, short y, short width, short height, byte align_x, byte align_y) throws TAException{
		if(!IsTUISupport()) ThrowTAException("Not Support TUI", 264);
		
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##SetTUIImage %d, %d, %d, %d, %d, %d", tui_type, rgba_image.length, x, y, align_x, align_y);
		
		byte[] buffer = new byte[rgba_image.length+10];

		System.arraycopy(ByteUtils.ByteArray(x), 0, buffer, 0, 2);
		System.arraycopy(ByteUtils.ByteArray(y), 0, buffer, 2, 2);
		System.arraycopy(ByteUtils.ByteArray(width), 0, buffer, 4, 2);
		System.arraycopy(ByteUtils.ByteArray(height), 0, buffer, 6, 2);
		buffer[8] = align_x;
		buffer[9] = align_y;
		System.arraycopy(rgba_image, 0, buffer, 10, rgba_image.length);
		
		return Execute(CLA_NORMAL_SM, (byte)0x00, (byte)0x12, tui_type, buffer, 0);
	}
	
	@Deprecated
	public final synchronized byte[] Execute(byte cla, byte ins, byte p1, byte p2, byte[] data) throws TAException{
		return Execute(cla, ins, p1, p2, data, 4096);
	}
	
	/**
	 * synchronized serializes calls on one instance, so the shared state buffers and the reload
	 * step are not used by two threads at once.
	 */
	public final synchronized byte[] Execute(byte cla, byte ins, byte p1, byte p2, byte[] cmd, int rspLen) throws TAException{
		// The native side always gets non-empty arrays. A null or empty command becomes one zero
		// byte, and the response capacity is at least 1.
		if(cmd == null){
			cmd = new byte[1];
		}else if(cmd.length==0) {
			cmd = new byte[1];
		}
		if(rspLen <= 0) rspLen = 1;
		byte[] rsp = new byte[rspLen];
		if(TrustZoneConstants.Debug()) SPPALog.i_f("TAClient", "Execute() REQUEST : %s %02X, %02X, %02X, %02X INPUT   [%d] %s [%d]", m_sTrustletUUID, cla, ins, p1, p2, cmd.length, ByteUtils.BytesToHexString(cmd), rspLen);
		
		
		if(m_Saved == null) m_Saved = new byte[1];
		if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() REQUEST I-SAVED   [%d] %s", m_Saved.length, "");
		if(m_Current == null) m_Current = new byte[1];
		if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() REQUEST I-CURRENT [%d] %s", m_Current.length, "");
		
		// The state buffers are passed as array references, so anything the native side writes
		// into them stays in the fields for the next call.
		int nRet = mcExecute(cla, ins, p1, p2, cmd, rsp, m_Saved, m_Current);
		if(nRet < 0) {
			// negative result: inverted value holds the status word (low 16 bits) and output length (high 16 bits)
			nRet = ~nRet;
			// Result 0x1011 while a trustlet is set but no session is marked open causes one reload
			// and a retry.
			// OpenTrustlet replaces m_Current with a fresh zeroed buffer, so the old one is saved
			// and put back before retrying. After a successful reopen m_bSessionOpen is true, so
			// the retried call skips this branch.
			if(nRet == 0x1011 && m_bSessionOpen == false && m_sTrustletUUID != null){
				String reloadUUID = m_sTrustletUUID;
				CloseTrustlet(reloadUUID);
				SPPALog.e("TAClient", "Execute() RESPONSE: Reload Trustlet");
				byte[] tempCurrent = m_Current;
				OpenTrustlet(m_nTrustletID, reloadUUID);
				m_Current = tempCurrent;
				return Execute(cla, ins, p1, p2, cmd, rspLen);
			}
			
			// Example: if ~nRet is 0x00036F00, sw is 0x6F00 and the length is 3. The result is 5
			// bytes: rsp[0..2] followed by the status word.
			short sw = (short) nRet;
			nRet = nRet >> 16;
			byte[] errdata= new byte[nRet + 2];

			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() RESPONSE : %s", m_sTrustletUUID);
			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() RESPONSE OUTPUT  [%d] %s", errdata.length, ByteUtils.BytesToHexString(errdata));
			SPPALog.e("TAClient", "Execute() RESPONSE Error : " + String.format("0x%08x", sw));
			if(nRet != 0) System.arraycopy(rsp, 0, errdata, 0, nRet);
			System.arraycopy(ByteUtils.ByteArray(sw), 0, errdata, nRet, 2);
			
			if(TrustZoneConstants.Debug())SPPALog.i_f("TAClient", "Execute() RESPONSE OUTPUT w/SW  [%d] %s", errdata.length, ByteUtils.BytesToHexString(errdata));
			return errdata;
		}
		
		
		// On success, nRet is the output length. For example, 4 gives 6 bytes: the first 4 bytes
		// of rsp, then SW_SUCCESS.
		byte[] ret = new byte[nRet + 2];
			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() RESPONSE : %s", m_sTrustletUUID);
			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() OUTPUT  [%d] %s", nRet, ByteUtils.BytesToHexString(rsp, 0, nRet));
			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() RESPONSE O-SAVED   [%d] %s", m_Saved.length, "");
			if(TrustZoneConstants.Debug())SPPALog.d_f("TAClient", "Execute() RESPONSE O-CURRENT [%d] %s", m_Current.length, "");
		
		System.arraycopy(rsp, 0, ret, 0, nRet);
		System.arraycopy(ByteUtils.ByteArray(TAClient.SW_SUCCESS), 0, ret, nRet, 2);
		
		
		
		if(TrustZoneConstants.Debug())SPPALog.i_f("TAClient", "Execute() RESPONSE OUTPUT w/SW [%d] %s", ret.length, ByteUtils.BytesToHexString(ret));
		
		return ret;
	}
	
	
	/**
	 * Sends p1 0x20 with empty data. It does nothing without TUI support, and failures are only
	 * logged.
	 */
	final public void ClearImages(){
		if(!IsTUISupport()) return;
		
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##ClearImage");
		byte[] temp = new byte[0];
		try {
			Execute(CLA_NORMAL_SM, (byte)0x00, (byte)0x20, (byte)0x00, temp, 0);
		} catch (TAException e) {
			SPPALog.e(e);
		}
	}
	
	/**
	 * Sends the raw resource bytes unchanged. Id 0 is skipped, and a TAException is logged rather
	 * than thrown.
	 */
	final public void AddImageRaw(int tui_type, int rgba_image, int x, int y,  int w, int h, int align_x, int align_y){
		if(!IsTUISupport()) return;
		
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##AddImage %d, %X, (%d, %d), %d, %d", tui_type, rgba_image, x, y, align_x, align_y);
		if(rgba_image == 0) return;
		try{
			SetTUIImage((byte)tui_type, getRawResource(m_Context, rgba_image), (short)x, (short)y, (short)w, (short)h, (byte)align_x, (byte)align_y);
		} catch (TAException e) {
			SPPALog.e(e);
		}
	}
	
	/**
	 * Scales the drawable by the ratio before PNG encoding. Id 0 is skipped.
	 */
	final public void AddImage(int tui_type, int rgba_image, int x, int y,  float scale, int w, int h, int align_x, int align_y){
		if(!IsTUISupport()) return;
		
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##AddImage %d, %X, (%d, %d), %d, %d", tui_type, rgba_image, x, y, align_x, align_y);
		if(rgba_image == 0) return;
		try{
			SetTUIImage((byte)tui_type, getDrawableResource(m_Context, rgba_image, scale), (short)x, (short)y, (short)w, (short)h, (byte)align_x, (byte)align_y);
		} catch (TAException e) {
			SPPALog.e(e);
		}
	}
	
	/**
	 * Sends the drawable at its own size. width and height go into the image header only.
	 */
	final public void AddImage(int tui_type, int rgba_image, int x, int y, int width, int height, int align_x, int align_y){
		if(!IsTUISupport()) return;
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##AddImage %d, %X, (%d, %d), %d, %d", tui_type, rgba_image, x, y, align_x, align_y);
			try {
				SetTUIImage((byte)tui_type, getDrawableResource(m_Context, rgba_image), (short)x, (short)y, (short)width, (short)height, (byte)align_x, (byte)align_y);
			} catch (TAException e) {
				SPPALog.e(e);
			}
	}
	
	/**
	 * Resizes the bitmap to scale_w by scale_h before encoding, while width and height go into the
	 * header unchanged.
	 */
	final public void AddImage(int tui_type, int rgba_image, int x, int y, int scale_w, int scale_h, int width, int height, int align_x, int align_y){
		if(!IsTUISupport()) return;
		if(TrustZoneConstants.Debug()) SPPALog.d_f("TAClient", "##AddImage %d, %X, (%d, %d), %d, %d", tui_type, rgba_image, x, y, align_x, align_y);
			try {
				SetTUIImage((byte)tui_type, getDrawableResource(m_Context, rgba_image, scale_w, scale_h), (short)x, (short)y, (short)width, (short)height, (byte)align_x, (byte)align_y);
			} catch (TAException e) {
				SPPALog.e(e);
			}
	}
	
	
	
	/**
	 * False until a select response carries 0x02 at offset 4.
	 */
	final public boolean IsTUISupport(){
		return GetTUIStatus() == TBASE_SUPPORT_TUI;
	}
	
	
	/**
	 * Must be called before OpenTrustlet for the initialize command to be sent.
	 */
	final public void SetPerSO(byte[] SO){
		m_PerSO = SO;
		if(m_PerSO != null) m_Created = true; 
	}
	/**
	 * A buffer set here before OpenTrustlet keeps its contents, resized by the rule in
	 * OpenTrustlet.
	 */
	final public void SetSavedSO(byte[] SO){
		m_Saved = SO;
	}
	/**
	 * bEnc is ignored. OpenTrustlet always passes TrustZoneConstants.TA_ENCRYPT instead.
	 */
	@Deprecated
	final public void SetTA(byte[] binary, boolean bEnc){
		m_TA = binary;
	}
	final public void SetTA(byte[] binary){
		m_TA = binary;
	}
	
	/**
	 * Both accessors return the same array that Execute passes to the native side, so it reflects
	 * the latest state after each call.
	 */
	final public byte[] GetSaveSO(){
		return m_Saved;
	}
	final public byte[] SavedData(){
		return m_Saved;
	}
	final public byte[] GetTA(){
		return m_TA;
	}
	
	final public byte GetTUIStatus(){
		return m_TUIStatus;
	}
	final public int GetTUIWidth(){
		return m_TUIWidth;
	}
	final public int GetTUIHeight(){
		return m_TUIHeight;
	}
	final public int GetTUIWDensity(){
		return m_TUIWDensity;
	}
	final public int GetTUIHDensity(){
		return m_TUIHDensity;
	}
	
	public static native int MC_SO_SIZE(int SO, int len);
	
}
