package com.melrivio.socall.http;

/**
 * Http 통신을 통해 반환하는 response 처리 인터페이스
 */
public interface AsyncHttpListener {
    /**
     * Http 통신 에러가 발생했을때 처리하는 callback
     */
    public void onHTTPFailure();

    /**
     * Http 통신을 통해 반환된 request response정보 처리 callback
     * @param work 요청한 작업 (AsyncHttp.work_*)
     * @param response 반환하는 데이터
     */
    public void onResponseComplete(int work, String response);
}
