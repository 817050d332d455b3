package com.veltavio.secure.usimkt;

import android.content.Context;

import com.veltavio.secure.constant.ISecureConstants;

/**
 * 
 * ATConstant의 내용 이외에 KT UICC 전용 상수 정보를 관리한다.
 * 
 */

public interface IKTUSIMConstants extends ISecureConstants
{
    /**
     * KT UICC AID Key값 리턴.
     *
     * @return the string
     */
    String GetAIDKey(Context context);

    /**
     * UFinLib 초기화에 사용하는 Key값 리턴.
     *
     * @return the string
     */
    String GetUFINKey(Context context);
}
