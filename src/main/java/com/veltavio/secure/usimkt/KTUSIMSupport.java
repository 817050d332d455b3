/*
 * Decides whether this device supports the USIM medium and reports Y, N or V with the model
 * number, firmware version and the fixed value 18 through ISupportMediaCallback. run answers N
 * without an MDN, answers from the model suffix when the fixed package is missing, and otherwise
 * starts UsimLib on the main looper. The connection callback checks the version, gets a handle,
 * opens and closes a channel as a probe, then asks for USIM info. usimResponseHandler matches the
 * reported USIM model against arrUsim and answers Y (cached) or N. Failures finalize the library
 * before answering, except a failed service connection, which answers N directly.
 */
package com.veltavio.secure.usimkt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.callback.ISupportMediaCallback;
import com.veltavio.secure.media.impl.ATSupport;
import com.kt.ollehusimmanager.otaclient.UFinConnection;
import com.kt.ollehusimmanager.otaclient.UsimLib;
import com.kt.ollehusimmanager.rcvdata.UsimInfo;

import java.util.Locale;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * The Class KTUSIMSupport.
 */
public class KTUSIMSupport extends ATSupport
{
    /**
     * IKTUSIMConstants.
     */
    public IKTUSIMConstants mConstants = null;

    /**
     * underlying native UICC library(UFinLib).
     */
    public UsimLib mUsimLib = null;

    /**
     * 연결 후 발급된 핸들값 UFINLib 버퍼.
     */
    public static byte[] m_bHandle = new byte[57];

    /**
     * 연결 후 발급된 핸들값 버퍼 길이.
     */
    public static int[] m_nHandleLen = new int[1];

    /**
     * 연결 후 전달되는 채널값 버퍼.
     */
    public byte[] mChannel = new byte[1];

    /**
     * 연결 후 전달되는 채널값 버퍼 길이.
     */
    public int[] mChannelLen = new int[1];

    /**
     * Instantiates a new KTUSIM support.
     *
     * @param context the context
     * @param _Contants the contants
     */
    public KTUSIMSupport( Context context, IKTUSIMConstants _Contants )
    {
        super( context );
        TAG = "KTUSIMSupport";
        mConstants = _Contants;
    }

    /**
     * USIM model names accepted as supported. Matching is exact and case-sensitive after brackets
     * are removed and spaces trimmed.
     */
    public final String[] arrUsim = { "GE-N1670",
            "GE-L1650",
            "GE-L1670",
            "GE-L2105",
            "SA-L1650",
            "SA-L1670",
            "SA-L2105",
            "SC-N1650",
            "SC-L1650",
            "SC-L2100",
            "KE-N1650",
            "KE-L1650",
            "KE-L2100",
            "KE-L2105",
    };

    /**
     * If SIM Modelno exists in Array, Return TRUE.
     */
    private boolean IsSupportModel( String _Model )
    {
        ATLog.d_f( TAG, "model[%s]", _Model );
        ATLog.d_f( TAG, "hexModel[%s]", BinaryUtil.toHexString( _Model.getBytes() ) );

        // Strips every square bracket and trims outer whitespace, so "[KE-L2100] " matches
        // KE-L2100. A null model throws NullPointerException at the logging lines above.
        _Model = _Model.replace( "[", "" ).replace( "]", "" ).trim();

        boolean result = false;
        for( int i = 0; i < arrUsim.length; i++ )
        {
            ATLog.d_f( TAG, "arrUsim[%d] : %s", i, arrUsim[i] );
            ATLog.d_f( TAG, "hexModel[%d][%s]", i, BinaryUtil.toHexString( arrUsim[i].getBytes() ) );
            if( arrUsim[i].equals( _Model ) )
            {
                result = true;
                break;
            }
        }

        ATLog.d( TAG, "IsSupportModel::" + result );
        return result;
    }

    private void checkSupportBySIMModel()
    {
        // Posts library creation to the main looper, so run returns before setup starts, and every
        // answer comes later through connection.
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                mUsimLib = new UsimLib();
                mUsimLib.UFIN_Initialize( m_Context, mConstants.GetUFINKey( m_Context ), !mConstants.IsStaging(), connection );
            }
        } );
    }

    public UFinConnection connection = new UFinConnection()
    {
        @Override
        public void onServiceConnected()
        {
            StringBuilder sb = new StringBuilder();
            long retval = mUsimLib.UFIN_GetVersion( sb );
            // 7004 finalizes and answers V. Any other version result, nonzero ones included, goes
            // on to the handle request.
            if( retval == 7004 )
            {
                mUsimLib.UFIN_Finalize();
                m_Support.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'V' );
                return;
            }
            else
            {
                retval = mUsimLib.UFIN_GetHandle( m_bHandle, m_nHandleLen );

                ATLog.d( TAG, "UFIN_GetHandle - retVal[" + retval + "]" );

                if( retval == 0 )
                {
                    // A channel is opened only as a probe and closed at once. USIM info is
                    // requested only when the open succeeded, and its reply arrives on
                    // usimResponseHandler.
                    retval = mUsimLib.UFIN_Open( m_bHandle, mChannel, mChannelLen );

                    if( retval == 0 )
                    {
                        mUsimLib.UFIN_Close( m_bHandle, mChannel[0] );
                        mUsimLib.UFIN_GetUsimInfo( m_bHandle, usimResponseHandler );
                    }
                    else
                    {
                        mUsimLib.UFIN_Finalize();
                        m_Support.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'N' );
                    }
                }
                else
                {
                    mUsimLib.UFIN_Finalize();
                    m_Support.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'N' );
                }
            }
        }

        @Override
        public void onServiceConnectFail( String errorMessage )
        {
            // Unlike the other failure paths, this one does not finalize the library before
            // answering N.
            ATLog.d_f( TAG, "onServiceConnectFail[%s]", errorMessage );
            m_Support.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'N' );
        }
    };

    /**
     * Codes 100 and 200 only log. The answer comes from 300 (N) or 400, which carries a UsimInfo
     * in msg.obj. Both finalize the library first when one exists.
     */
    public Handler usimResponseHandler = new Handler( Looper.getMainLooper() )
    {
        @Override
        public void handleMessage( android.os.Message msg )
        {
            super.handleMessage( msg );

            switch( msg.what )
            {
                case 100 : // CLIENT_PROGRESS_MESSAGE
                {
                    ATLog.d( TAG, "CLIENT_PROGRESS_MESSAGE" );
                    break;
                }
                case 200 : // CLIENT_SUCCESS
                {
                    ATLog.d( TAG, "CLIENT_SUCCESS" );
                    break;
                }
                case 300 : // CLIENT_FAIL
                {
                    ATLog.d( TAG, "CLIENT_FAIL" );
                    if( mUsimLib != null )
                        mUsimLib.UFIN_Finalize();
                    m_Support.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'N' );
                    break;
                }
                case 400 : // UsimInfo 수신
                {
                    UsimInfo usimInfo = (UsimInfo)msg.obj;
                    if( mUsimLib != null )
                        mUsimLib.UFIN_Finalize();

                    ATLog.d_f( TAG, "UsimModel[%s]", usimInfo.getUsimModel() );
                    // Upper-casing applies only to this answer and to the missing-package answer
                    // in run. The other answers pass the model number as returned.
                    String _ModelNo = m_Phone.ModelNo().toUpperCase( Locale.getDefault() );
                    String FWVersion = m_Phone.FWVersion();

                    if( IsSupportModel( usimInfo.getUsimModel() ) )
                    {
                        m_Support.OnResponse( _ModelNo, FWVersion, 18, 'Y' );
                        // Only a positive answer is cached.
                        saveSupportCache();
                    }
                    else
                        m_Support.OnResponse( _ModelNo, FWVersion, 18, 'N' );

                    break;
                }
            }
        }
    };

    @Override
    public void run( ISupportMediaCallback supportCallback )
    {
        if( m_Phone.MDN() == null )
        {
            // A missing MDN answers N right away, without touching the library.
            supportCallback.OnResponse( m_Phone.ModelNo(), m_Phone.FWVersion(), 18, 'N' );
            return;
        }
        else if( !KTUSIMConnector.isInstalledMoca( m_Context ) )
        {
            String modelNo = m_Phone.ModelNo().toUpperCase( Locale.getDefault() );
            // With the fixed package missing, support follows the model suffix: ABC-100K gives Y
            // and ABC-100S gives N.
            supportCallback.OnResponse( modelNo, m_Phone.FWVersion(), 18, modelNo.endsWith( "K" ) ? 'Y' : 'N' );
            return;
        }

        // The callback is stored for the asynchronous handlers, which answer through m_Support. It
        // is set only on this path.
        m_Support = supportCallback;
        checkSupportBySIMModel();
    }
}
