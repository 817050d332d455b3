package com.skt.trustzone.sppa.listener;

import com.skt.trustzone.sppa.type.CheckDeviceInfo;

/**
 * SP Provisioning Agent 또는 Root Provisioning Agent 실행 중 디바이스와 연계 정보 처리를 위한 리스너
 *
 */

public interface RootProvisioningDeviceListener {

    /**
     * 바인드되었을 경우 호출.
     */
    public void OnBind();

    /**
     * 언바인드 시 호출.
     */
    public void OnUnbind();

    /**
     * SP Provisioning 또는 Root Provisioning 실행 중 에러 발생 시 호출<br>
     *
     * @param errorCode 에러 코드
     * @param errorMessage 에러 메시지
     */
    public void OnError(int errorCode, String errorMessage);

    /**
     * 디바이스 지원 여부 확인 결과 전달.
     */
    public void OnCheckDeviceSupport(CheckDeviceInfo deviceInfo);
}
