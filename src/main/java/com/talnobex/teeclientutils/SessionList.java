package com.talnobex.teeclientutils;

import com.talnobex.teeclient.BindSessionList;

/**
 * The bound target services of TeeClientUtils: the same list as TeeBind's.
 */
public class SessionList extends BindSessionList {
}
