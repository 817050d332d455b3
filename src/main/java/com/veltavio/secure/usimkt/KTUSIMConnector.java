/*
 * Connects to a USIM applet through UsimLib and passes command APDUs to it. initialize or
 * initializeStatus first checks the operator type and that one fixed package is installed, then
 * creates UsimLib with the connection callback. On connect, the callback gets a handle into
 * m_bHandle and probes the applet with a select, then starts the service, requests the applet's
 * issue, or stops with NOT_INSTALLED. Once ready, Connect opens a channel into mChannel, transmit
 * sends commands on that channel, and Disconnect closes it. mUsimLib, m_Context and the handle
 * buffers are static, so all instances share the newest library, context and handle.
 */
package com.veltavio.secure.usimkt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltavio.android.util.ATLog;
import com.veltavio.android.util.Util;
import com.veltavio.secure.constant.ISecureConstants;
import com.veltavio.secure.media.impl.ATConnector;
import com.veltavio.secure.util.ByteUtils;
import com.kt.ollehusimmanager.otaclient.UFinConnection;
import com.kt.ollehusimmanager.otaclient.UsimLib;

import java.io.IOException;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * 
 * KT UICC 연결 클래스.<br>
 * <br>
 * UFinLib에 직접 연결을 담당한다.
 * 
 */
public class KTUSIMConnector extends ATConnector
{
    /**
     * Message passed to OnError with the library's code when the version query or handle request
     * fails.
     */
    public static final String INTIALIZE_FAILED = "INITIALIZE_FAILED";
    /**
     * Message passed to OnServiceStop when the applet is missing and only an installation check
     * was asked for.
     */
    public static final String NOT_INSTALLED = "NOT_INSTALLED";

    /**
     * underlying native UICC library(UFinLib).
     */
    public static UsimLib mUsimLib;

    /**
     * IKTUSIMConstants.
     */
    public IKTUSIMConstants m_KTContants = null;

    /**
     * Context.
     */
    public static Context m_Context;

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
     * Chooses what onServiceConnected does when the applet is missing. true (set by
     * initializeStatus before a new setup) stops with NOT_INSTALLED, and false (set by every
     * initialize call past its checks) requests issuing the applet.
     */
    public boolean m_bCheckInstalled = false;

    /**
     * The constants are cast to IKTUSIMConstants, so passing any other ISecureConstants throws
     * ClassCastException. The context goes into a static field, so the last constructed
     * connector's context is used by every instance.
     */
    public KTUSIMConnector( Context _Context, ISecureConstants _Constants )
    {
        super( _Context, _Constants, 18 );
        m_Context = _Context;
        m_KTContants = (IKTUSIMConstants)_Constants;
    }

    @Override
    public void _finalize()
    {
        // Disconnects and finalizes through the private method. The false argument does not change
        // which steps run.
        finalize( false );
    }

    /**
     * The channel is closed first, while the library is still initialized. Both steps tolerate a
     * library that was never created. A connector whose shared library was replaced by a newer
     * connector's (as when the garbage collector finalizes it later) leaves that one alone.
     */
    private final void finalize( boolean force )
    {
        if( mUsimLib != null && mUsimLib.ufinConnection != connection )
            return;
        Disconnect();
        if( mUsimLib != null )
            mUsimLib.UFIN_Finalize();

    }

    /**
     * Needs a library already set up by initialize and a handle in m_bHandle. Deletion finishes
     * asynchronously, and its outcome arrives on SDDeleteHandler on the main thread.
     */
    public void requestDeleteApplet()
    {
        ATLog.d( "ATConnector", "requestDeleteApplet" );
        mUsimLib.UFIN_SD_Delete( m_bHandle,
                                 m_KTContants.GetAID(),
                                 m_KTContants.GetAIDKey( m_Context ),
                                 "OT",
                                 "0125",
                                 SDDeleteHandler );
    }

    /**
     * Called from onServiceConnected when the applet is missing and no check-only run is active.
     * Its outcome arrives on SDCreateHandler, which either starts the service or stops it with an
     * error.
     */
    public void requestIssueApplet()
    {
        ATLog.d( "ATConnector", "requestIssueApplet" );
        mUsimLib.UFIN_SD_Create( m_bHandle,
                                 m_KTContants.GetAID(),
                                 m_KTContants.GetAIDKey( m_Context ),
                                 "OT",
                                 "0125",
                                 SDCreateHandler );
    }

    /**
     * 
     * UFinLib 라이브러리 초기화.<br>
     * <br>
     * 연결 상태에 따라 UFinLib 초기화를 시작하고, 연결될 때까지 대기한다.
     * 
     *
     * @return int - 0 : 연결됨, 1 : 연결 진행 중, 그 외 : 오류 코드
     */
    @Override
    public int initialize()
    {

        // The operator type must be 2 and the fixed package must be installed. Otherwise a fixed
        // error code is returned before any library state changes.
        if( m_Operator.GetType() != 2 )
            return -268435445;
        else if( !isInstalledMoca( m_Context ) )
            return -65533;

        // Clears the check-only flag so that a missing applet found later is issued rather than
        // reported as not installed.
        m_bCheckInstalled = false;

        // Status 6 is the one treated as connected (return 0), and -1 as failure. Status 0 starts
        // a new library setup. Any other status skips setup and goes straight to waiting.
        switch( ConnectionStatus() )
        {
            case 6 :
            {
                OnLoadStorage( false );
                return 0;
            }

            case 0 :
                initialize( connection );
                break;

            case -1 :
            {
                OnLoadStorage( false );
                return -268435454;
            }
        }

        // Without a storage loader callback, the caller gets a blocking answer: the status is
        // polled once a second for up to 10 tries, about 10 seconds. With a callback, only an
        // already-connected status is checked here, and the later result comes through
        // OnServiceStart or OnError from the connection callback.
        if( m_StorageLoaderCallback == null )
        {
            int retry = 0;

            while( retry < 10 )
            {
                switch( ConnectionStatus() )
                {
                    case 6 :
                    {
                        OnLoadStorage( false );
                        return 0;
                    }
                    case -1 :
                    {
                        OnLoadStorage( false );
                        return -268435454;
                    }
                }

                try
                {
                    // An interrupt is only logged, and the loop goes on to the next try, so
                    // interrupting does not end the wait early.
                    Thread.sleep( 1000 );
                }
                catch( InterruptedException e )
                {
                    ATLog.e( e );
                }

                retry++;
            }
        }
        else if( ConnectionStatus() == 6 )
        {
            OnLoadStorage( false );
            return 0;
        }

        // 1 means still in progress: either the 10 tries ran out or a registered callback will be
        // told later.
        return 1;
    }

    /**
     * Follows the same flow as initialize, but a new setup sets m_bCheckInstalled, so a missing
     * applet ends in NOT_INSTALLED instead of an issue request. When the status is already 6 or
     * -1, the flag keeps its old value.
     */
    @Override
    public int initializeStatus()
    {
        if( m_Operator.GetType() != 2 )
            return -268435445;
        else if( !isInstalledMoca( m_Context ) )
            return -65533;

        switch( ConnectionStatus() )
        {
            case 6 :
            {
                OnLoadStorage( false );
                return 0;
            }

            case 0 :
                m_bCheckInstalled = true;
                initialize( connection );
                break;

            case -1 :
            {
                OnLoadStorage( false );
                return -268435454;
            }
        }

        if( m_StorageLoaderCallback == null )
        {
            int retry = 0;

            while( retry < 10 )
            {
                switch( ConnectionStatus() )
                {
                    case 6 :
                    {
                        OnLoadStorage( false );
                        return 0;
                    }

                    case -1 :
                    {
                        OnLoadStorage( false );
                        return -268435454;
                    }
                }

                try
                {
                    Thread.sleep( 1000 );
                }
                catch( InterruptedException e )
                {
                    ATLog.e( e );
                }

                retry++;
            }

            return 1;
        }
        else if( ConnectionStatus() == 6 )
        {
            OnLoadStorage( false );
            return 0;
        }

        return 1;
    }

    /**
     * Replaces the shared static library with a new instance and starts it. handler later gets
     * onServiceConnected or onServiceConnectFail. The third argument is true unless the constants
     * report staging.
     */
    private final void initialize( UFinConnection handler )
    {
        mUsimLib = new UsimLib();
        mUsimLib.UFIN_Initialize( m_Context, m_KTContants.GetUFINKey( m_Context ), !m_KTContants.IsStaging(), handler );
    }

    /**
     * Walks the full installed-application list looking for one fixed package name and returns
     * false if it is absent. Since Android 11 the list holds only packages visible to this app.
     * KTUSIMSupport.run also uses this check.
     */
    public static boolean isInstalledMoca( Context context )
    {
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );

        for( ApplicationInfo info : appList )
        {
            if( "com.kt.ollehusimmanager".equals( info.packageName ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Callback given to UsimLib at setup. It runs the version query, the handle request and the
     * applet probe in that order, and each failure calls OnError with the library's code.
     */
    public UFinConnection connection = new UFinConnection()
    {

        @Override
        public void onServiceConnected()
        {

            StringBuilder sb = new StringBuilder();
            long retVal = mUsimLib.UFIN_GetVersion( sb );
            if( retVal != 0 )
            {
                // Any nonzero version result, 7004 included, is reported as INITIALIZE_FAILED with
                // that result as the code, and setup stops there.
                if( retVal == 7004 )
                {
                    OnError( (int)retVal, INTIALIZE_FAILED );

                }
                else
                {
                    OnError( (int)retVal, INTIALIZE_FAILED );
                }
                return;
            }

            retVal = mUsimLib.UFIN_GetHandle( m_bHandle, m_nHandleLen );
            ATLog.d( "ATConnector", "UFIN_GetHandle - retVal[" + retVal + "]" );
            if( retVal == 0 )
            {
                // Starts as an empty array so that a probe that throws still leaves a non-null
                // value for the check below.
                byte[] appletStatus = new byte[0];
                try
                {
                    appletStatus = requestStatusApplet();
                }
                catch( IOException e )
                {
                    ATLog.d( "ATConnector", "IOException::" + e.getLocalizedMessage() );
                    e.printStackTrace();
                }
                ATLog.d_f( "ATConnector", "appletStatus[%s]", BinaryUtil.toHexString( appletStatus ) );

                // requestStatusApplet returns 90 00 only after a successful select, so every other
                // result takes the missing-applet branch.
                if( ByteUtils.ByteArray2Short( appletStatus ) == 0x9000 )
                {
                    // Applet 존재
                    OnServiceStart();
                }
                else
                {
                    // Applet 없음.
                    if( m_bCheckInstalled )
                    {// 설치여부 검사.
                        OnServiceStop( -1048573, NOT_INSTALLED );
                    }
                    else
                    {
                        requestIssueApplet();
                    }
                }

            }
            else
            {
                OnError( (int)retVal, INTIALIZE_FAILED );
            }
        }

        @Override
        public void onServiceConnectFail( String message )
        {
            // The library's message is dropped, and a fixed code and text are reported instead.
            OnError( -268435440, "ConnectionFailed" );
        }
    };

    /**
     * 
     * 연결.<br>
     * <br>
     * UFIN_Open을 호출하여 채널을 연다.
     * 
     *
     * @return the int
     */
    @Override
    public int Connect()
    {
        // Clears the channel byte so that a failed open returns 0. On success, UFIN_Open writes
        // the channel number and the status becomes 2. The return value is the channel byte, not
        // the library result.
        mChannel[0] = 0;

        long retVal = mUsimLib.UFIN_Open( m_bHandle, mChannel, mChannelLen );

        ATLog.d( "ATConnector", "UFIN_Open - retVal[" + retVal + "] channel[" + mChannel + "] channelLen[" + mChannelLen[0] + "]" );

        if( retVal == 0 )
            setConnectionStatus( 2 );

        return mChannel[0];
    }

    /**
     * 
     * 연결 해제.<br>
     * <br>
     * UFIN_Close를 호출하여 채널을 닫는다.
     * 
     *
     * @return the int
     */
    @Override
    public int Disconnect()
    {
        // Closes the channel left by the last Connect or select. The status returns to 0 only when
        // the close succeeds. Like Connect, it returns the channel byte.
        if( mUsimLib != null )
        {
            long retVal = mUsimLib.UFIN_Close( m_bHandle, mChannel[0] );
            ATLog.d( "ATConnector", "UFIN_Close - retVal[" + retVal + "] channel[" + mChannel + "]" );

            if( retVal == 0 )
                setConnectionStatus( 0 );

        }

        return mChannel[0];
    }

    /**
     * 
     * UICC명령코드 전송.<br>
     * <br>
     * UFIN_Transmit를 호출하여 UICC에 명령코드를 전송한다.
     * 
     *
     * @param _Request the _ request
     * @return the byte[]
     */
    private final byte[] transmit( byte[] _Request )
    {
        // Keeps the request in the inherited m_Request. It is then copied into a fixed 512-byte
        // buffer, so requests must fit in 512 bytes, and only the first sLen bytes are sent.
        m_Request = _Request;

        int sLen = m_Request.length;
        byte[] mRequest = new byte[512];
        byte[] out = new byte[512];
        int[] outSize = new int[1];
        int i = 0, j = 0;
        for( j = 0; i < sLen; i++, j++ )
            mRequest[j] = m_Request[i];

        // Adds the channel number to the class byte. For example, CLA 00 on channel 2 goes out as
        // 02.
        mRequest[0] += mChannel[0];

        long retval = mUsimLib.UFIN_Transmit( m_bHandle, mRequest, j, out, outSize );
        ATLog.d_f( "ATConnector", "Transmit[%d]", retval );
        ATLog.d( "ATConnector", "OutLen : " + outSize[0] );

        // The response holds exactly the reported number of bytes. If the library reports 0, an
        // empty array is returned.
        byte[] m_Response = new byte[outSize[0]];
        for( i = 0; i < outSize[0]; i++ )
            m_Response[i] = out[i];

        return m_Response;
    }

    /**
     * UFIN_Select also writes the assigned channel into mChannel, which later transmits use. The
     * result code is only logged, and the first 57 bytes of the output are always returned,
     * whatever length the library reports.
     */
    public byte[] select( byte[] aid, String aidKey )
    {
        byte[] m_Response = new byte[57];
        byte[] out = new byte[512];
        int[] outSize = new int[1];

        long retval = mUsimLib.UFIN_Select( m_bHandle, aid, aidKey, out, outSize, mChannel );

        ATLog.d_f( "ATConnector", "Channel[%s]", BinaryUtil.toHexString( mChannel[0] ) );
        ATLog.d_f( "ATConnector", "Select::retVal[%d]", retval );

        System.arraycopy( out, 0, m_Response, 0, m_Response.length );

        return m_Response;
    }

    /**
     * 
     * UICC명령코드를 Byte배열 형태로 변환하여 전송.<br>
     * <br>
     * Select 명령은 UFIN_Select로, 이외의 명령은 UFIN_Transmit로 전송한다.
     * 
     *
     * @param bCLASS Command Apdu Class
     * @param bINS Command Apdu INS(Instruction)
     * @param bP1 Command Apdu P1
     * @param bP2 Command Apdu P2
     * @param byDATA Command Apdu Data
     * @param byLEN Command Apdu Le
     * @return byte[] Response(byte[])
     */
    @Override
    public byte[] transmit( byte bCLASS, byte bINS, byte bP1, byte bP2, byte[] byDATA, int byLEN )
    {
        {
            // A select by name (80 A4 04) ignores its own data and selects the configured AID. 80
            // A4 05 00 is sent as 00 A4 05 00 plus the channel. byLEN is narrowed to a byte, so
            // 256 is sent as 0.
            if( m_SecureConstant.DEBUG() )
                ATLog.d_f( "ATConnector", "transmit %02X %02X %02X %02X", bCLASS, bINS, bP1, bP2 );

            // CLA가 0x80이고 INS가 0xA4, P1이 0x04일때는 Select로 처리.
            if( bCLASS == (byte)0x80 && bINS == (byte)0xA4 && bP1 == (byte)0x04 )
            {
                return select( m_KTContants.GetAID(), m_KTContants.GetAIDKey( m_Context ) );
            }
            else
            {
                // CLA 0x80, INS 0xA4, P1이 0x05/0x06일 경우 CLA를 0x00으로 변경하여 전달, 이외의 명령일 경우는 bCLASS로 전송.
                return transmit( ATConnector.MakeRequest( bCLASS == (byte)0x80 && bINS == (byte)0xA4 && ( bP1 == (byte)0x05 || bP1 == (byte)0x06 ) ? (byte)0x00 : bCLASS, bINS, bP1, bP2, byDATA, (byte)byLEN ) );
            }
        }
    }

    /**
     * Gets the outcome of requestIssueApplet on the main thread. 200 starts the service, and 300
     * stops it with a fixed code and the text in msg.obj. Any other code is only logged.
     */
    public Handler SDCreateHandler = new Handler( Looper.getMainLooper() )
    {
        @Override
        public void handleMessage( android.os.Message msg )
        {
            super.handleMessage( msg );

            ATLog.d_f( "ATConnector", "msg.what[%d]", msg.what );
            switch( msg.what )
            {
                case 200 :
                    OnServiceStart();
                    break;
                case 300 :
                    OnServiceStop( -268304383, "****** requestIssueApplet failed[" + (String)msg.obj + "]" );
                    break;
            }
        }
    };

    /**
     * Uses the same codes as SDCreateHandler. A successful delete also calls OnServiceStart, and a
     * failure passes 300 itself as the error code.
     */
    public Handler SDDeleteHandler = new Handler( Looper.getMainLooper() )
    {
        @Override
        public void handleMessage( android.os.Message msg )
        {
            super.handleMessage( msg );

            ATLog.d_f( "ATConnector", "msg.what[%d]", msg.what );
            switch( msg.what )
            {
                case 200 :
                    OnServiceStart();
                    break;
                case 300 :
                    OnServiceStop( msg.what, "****** requestDissueApplet failed[" + (String)msg.obj + "]" );
                    break;
            }
        }
    };

    /**
     * Opens a channel, selects the configured AID and closes the channel before checking the
     * output, so no channel stays open after the probe. It returns 90 00 only when the select
     * returned 0 and the output starts with 6F 35; otherwise it returns 00 00. It needs the handle
     * from UFIN_GetHandle.
     */
    private byte[] requestStatusApplet() throws IOException
    {
        byte[] m_Response = new byte[2];
        byte[] out = new byte[512];
        int[] outSize = new int[1];
        Connect();
        ATLog.d_f( "ATConnector", "m_KTContants.GetAID()[%s]", BinaryUtil.toHexString( m_KTContants.GetAID() ) );

        long retval = mUsimLib.UFIN_Select( m_bHandle, m_KTContants.GetAID(), m_KTContants.GetAIDKey( m_Context ), out, outSize, mChannel );
        Util.DumpPacket( "ATConnector", out );
        Disconnect();
        ATLog.d_f( "ATConnector", "requestStatusApplet[%d]", retval );
        ATLog.d_f( "ATConnector", "outByte[0]", BinaryUtil.toHexString( out[0] ) );
        ATLog.d_f( "ATConnector", "outByte[1]", BinaryUtil.toHexString( out[1] ) );
        ATLog.d( "ATConnector", "OutByte[0] == (byte)0x6F::" + ( out[0] == (byte)0x6F ) );
        ATLog.d( "ATConnector", "OutByte[1] == (byte)0x35::" + ( out[1] == (byte)0x35 ) );
        ATLog.d( "ATConnector", BinaryUtil.toHexString( m_Response ) );

        if( retval == 0 && out[0] == (byte)0x6F && out[1] == (byte)0x35 )
        {
            ATLog.d( "ATConnector", "Select FCI Success" );
            m_Response[0] = (byte)0x90;
            m_Response[1] = (byte)0x00;
        }

        ATLog.d( "ATConnector", BinaryUtil.toHexString( m_Response ) );

        return m_Response;
    }

    public final void OnServiceStart()
    {
        // Passes true to OnLoadStorage, while the status-polling paths in initialize pass false.
        OnLoadStorage( true );
    }

    /**
     * Closes the channel and finalizes the shared library before reporting the error. mUsimLib
     * must already exist.
     */
    public final void OnServiceStop( int code, String message )
    {
        Disconnect();

        mUsimLib.UFIN_Finalize();

        OnError( code, message );

        ATLog.e( "ATConnector", message );
    }
}
