package com.cysanix.smarttouch.sem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cysanix.seio.aidl.ISEIOAgentService;
import com.cysanix.seio.aidl.ISEIOConnection;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.OpenMobileSmartcard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simalliance.openmobileapi.SEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.cymetor.utils.LOG;

/**
 * What the components share in the process: the binding to the SEIO agent, the smart card, and the
 * rights of the calling app (NRMS GetPackageAllRight: components with their package names, AIDs
 * and partners). A component asks for its right check on initialize; once the agent has its link
 * to the secure element up and the card service is bound, the rights are fetched and the
 * component is told 50, or -10 when the right check fails, -30 when the agent cannot be bound or
 * goes away, and -40 when the agent's link to the secure element is refused or closed.
 */
public class GlobalRepository implements ServiceConnection, SEService.CallBack {
	public static final String SEIO_ACTION = "com.cysanix.seio.aidl.ISEIOAgentService";
	public static final int STATE_CONNECTED = 50;
	public static final int STATE_RIGHT_CHECK_FAIL = -10;
	public static final int STATE_AGENT_CLOSED = -30;
	public static final int STATE_CARD_CLOSED = -40;

	public static GlobalRepository instance = null;

	public Context m_oContext = null;
	public Handler m_oHandler = new Handler(Looper.getMainLooper());
	public ISEIOAgentService m_oAgent = null;
	public boolean m_bBinding = false;
	public OpenMobileSmartcard m_oSmartcard = null;
	public boolean m_bCardReady = false;
	public List<AbstractSEM> m_oObservers = new ArrayList<AbstractSEM>();
	/** Components waiting for the card, with the stId to check (null: bound without right). */
	public Map<AbstractSEM, String> m_oPending = new LinkedHashMap<AbstractSEM, String>();
	public Map<String, String> m_oComponents = new HashMap<String, String>();
	public Set<String> m_oAids = new HashSet<String>();
	public Set<String> m_oPartners = new HashSet<String>();

	/** The agent tells here when its link to the secure element is up or down. */
	public ISEIOConnection.Stub m_oCallback = new ISEIOConnection.Stub() {
		@Override
		public void onConnected() {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					openSmartcard();
				}
			});
		}

		@Override
		public void onDisconnected(final int state) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					close(state);
				}
			});
		}
	};

	public static synchronized GlobalRepository getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalRepository(context.getApplicationContext());
		}
		return instance;
	}

	public GlobalRepository(Context context) {
		this.m_oContext = context;
	}

	public void requestRightCheck(AbstractSEM sem, String stId, SEManagerConnection connection) {
		request(sem, stId);
	}

	/** Like requestRightCheck, but the component is told 50 as soon as the card is there, without rights. */
	public void requestBindWithoutRight(AbstractSEM sem, String stId, SEManagerConnection connection) {
		request(sem, null);
	}

	private synchronized void request(AbstractSEM sem, String stId) {
		LOG.info(">> request() %s", sem.getCompID());
		if (!m_oObservers.contains(sem)) {
			m_oObservers.add(sem);
		}
		m_oPending.put(sem, stId);
		if (m_bCardReady) {
			process();
		} else if (m_oAgent != null) {
			link();
		} else if (!m_bBinding) {
			Intent intent = new Intent(SEIO_ACTION).setPackage(SEUtility.SEIO_PACKAGE_NAME);
			m_bBinding = m_oContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!m_bBinding) {
				LOG.error("***** SEIO agent is not available");
				tell(STATE_AGENT_CLOSED);
			}
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		LOG.info(">> onServiceConnected() %s", name);
		m_bBinding = false;
		m_oAgent = ISEIOAgentService.Stub.asInterface(binder);
		link();
	}

	/** Asks the agent for its link to the secure element; it answers through m_oCallback. */
	private void link() {
		try {
			LOG.info("++ SEIO agent version : [%s]", m_oAgent.getVersion());
			m_oAgent.registerCallback(m_oCallback);
			if (!m_oAgent.bindToSEIO()) {
				throw new IllegalStateException("***** bindToSEIO failed");
			}
		} catch (Exception e) {
			LOG.error(e);
			tell(STATE_CARD_CLOSED);
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		if (m_oAgent != null) {
			m_oContext.unbindService(this);
		}
		m_oAgent = null;
		close(STATE_AGENT_CLOSED);
	}

	private synchronized void openSmartcard() {
		if (m_oSmartcard == null) {
			m_oSmartcard = new OpenMobileSmartcard(m_oContext, this);
		}
	}

	/** The card service is bound: the waiting components get their answer. */
	@Override
	public synchronized void serviceConnected(SEService service) {
		m_bCardReady = true;
		process();
	}

	private void process() {
		for (final Map.Entry<AbstractSEM, String> entry : m_oPending.entrySet()) {
			if (entry.getValue() == null) {
				entry.getKey().update(STATE_CONNECTED);
				continue;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					entry.getKey().update(fetchRights(entry.getValue()));
				}
			}).start();
		}
		m_oPending.clear();
	}

	/** NRMS GetPackageAllRight for this app; 50, or -10 when it cannot be had. */
	private int fetchRights(String stId) {
		try {
			JSONObject rights = USPManager.getInstance(m_oContext).getPackageAllRight(stId, m_oContext.getPackageName());
			synchronized (this) {
				m_oComponents.clear();
				m_oAids.clear();
				m_oPartners.clear();
				JSONArray list = rights.optJSONArray("components");
				for (int i = 0; list != null && i < list.length(); i++) {
					m_oComponents.put(list.getJSONObject(i).getString("comp_id"), list.getJSONObject(i).getString("pkg_name"));
				}
				list = rights.optJSONArray("aids");
				for (int i = 0; list != null && i < list.length(); i++) {
					m_oAids.add(list.getString(i).toUpperCase());
				}
				list = rights.optJSONArray("partners");
				for (int i = 0; list != null && i < list.length(); i++) {
					m_oPartners.add(list.getJSONObject(i).getString("applet_id") + ":" + list.getJSONObject(i).getString("partner_id").toUpperCase());
				}
			}
			return STATE_CONNECTED;
		} catch (Exception e) {
			LOG.error(e);
			return STATE_RIGHT_CHECK_FAIL;
		}
	}

	/** Tells the waiting components that they cannot connect. */
	private void tell(int state) {
		for (AbstractSEM sem : m_oPending.keySet()) {
			sem.update(state);
		}
		m_oPending.clear();
	}

	/** The agent or its link went away: the card is closed and every component is told. */
	private synchronized void close(int state) {
		m_bCardReady = false;
		if (m_oSmartcard != null) {
			m_oSmartcard.shutdown();
			m_oSmartcard = null;
		}
		m_oPending.clear();
		for (AbstractSEM sem : new ArrayList<AbstractSEM>(m_oObservers)) {
			sem.update(state);
		}
	}

	public synchronized AbstractSmartcard getISmartcard() {
		return m_bCardReady ? m_oSmartcard : null;
	}

	public synchronized void checkPermissionComponents(String compId) throws STIllegarCompPermissionException {
		if (!m_oComponents.containsKey(compId)) {
			throw new STIllegarCompPermissionException("***** no right for component " + compId);
		}
	}

	public synchronized void checkPermissionApplets(String aid) throws STIllegarAidPermissionException {
		if (aid == null || !m_oAids.contains(aid.toUpperCase())) {
			throw new STIllegarAidPermissionException("***** no right for aid " + aid);
		}
	}

	public synchronized void checkPermissionPartners(String appletId, String partnerId) throws STIllegarPartnerPermissionException {
		if (partnerId == null || !m_oPartners.contains(appletId + ":" + partnerId.toUpperCase())) {
			throw new STIllegarPartnerPermissionException("***** no right for partner " + appletId + ":" + partnerId);
		}
	}

	public synchronized SEMAppInfo getAppInfo(String compId) throws Exception {
		checkPermissionComponents(compId);
		return new SEMAppInfo(compId, m_oComponents.get(compId));
	}

	/** A component is released; with the last one the agent and the card are let go. */
	public synchronized void finalize(AbstractSEM sem) {
		m_oObservers.remove(sem);
		m_oPending.remove(sem);
		if (!m_oObservers.isEmpty()) {
			return;
		}
		if (m_oAgent != null) {
			try {
				m_oAgent.unregisterCallback(m_oCallback);
				m_oAgent.unBindToSEIO();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		if (m_oAgent != null || m_bBinding) {
			m_oContext.unbindService(this);
		}
		m_oAgent = null;
		m_bBinding = false;
		m_bCardReady = false;
		if (m_oSmartcard != null) {
			m_oSmartcard.shutdown();
			m_oSmartcard = null;
		}
	}
}
