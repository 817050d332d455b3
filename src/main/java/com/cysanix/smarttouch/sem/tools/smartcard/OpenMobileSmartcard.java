package com.cysanix.smarttouch.sem.tools.smartcard;

import android.content.Context;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * The smart card over the device's Open Mobile API: the first reader (the UICC), one session and
 * one logical channel opened on the USIM application, on which the components send their APDUs
 * and select other applets. The service binds asynchronously; the card is usable once it told
 * serviceConnected, which is passed on to the listener given here.
 */
public class OpenMobileSmartcard extends AbstractSmartcard implements SEService.CallBack {
	/** The USIM application (ADF USIM) that connect opens the channel on. */
	public static final byte[] USIM_AID = BinaryUtil.parseHexString("A0000000871002FFFFFFFF89040300FF");
	public static final int CHANNEL = 1;

	public SEService m_oService = null;
	public boolean m_bConnected = false;
	public SEService.CallBack m_oListener = null;
	public Session m_oSession = null;
	public Channel m_oChannel = null;

	public OpenMobileSmartcard(Context context, SEService.CallBack listener) {
		this.m_oListener = listener;
		this.m_oService = new SEService(context, this);
	}

	@Override
	public void serviceConnected(SEService service) {
		LOG.info(">> serviceConnected()");
		m_bConnected = true;
		if (m_oListener != null) {
			m_oListener.serviceConnected(service);
		}
	}

	@Override
	public synchronized int connect() {
		if (m_oChannel != null) {
			return CHANNEL;
		}
		try {
			if (!m_bConnected) {
				throw new IllegalStateException("***** SE service is not connected");
			}
			Reader[] readers = m_oService.getReaders();
			m_oSession = readers[0].openSession();
			m_oChannel = m_oSession.openLogicalChannel(USIM_AID);
			if (m_oChannel == null) {
				throw new IllegalStateException("***** no free channel");
			}
			return CHANNEL;
		} catch (Exception e) {
			LOG.error(e);
			disconnect();
			return -1;
		}
	}

	@Override
	public synchronized int disconnect() {
		if (m_oSession != null) {
			m_oSession.close();
		}
		m_oSession = null;
		m_oChannel = null;
		return 0;
	}

	@Override
	public synchronized int getChannel() {
		return m_oChannel == null ? -1 : CHANNEL;
	}

	/** The card's ATR as the session reads it; null when not connected (SEIO.getATR then answers -1). */
	@Override
	public synchronized byte[] getATR() {
		return m_oSession == null ? null : m_oSession.getATR();
	}

	@Override
	public synchronized byte[] transmit(byte[] apdu) {
		if (m_oChannel == null) {
			return null;
		}
		try {
			return m_oChannel.transmit(apdu);
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	/** Closes the channel and releases the service. */
	public void shutdown() {
		disconnect();
		m_oService.shutdown();
	}
}
