package api;

import helper.ApiRequest;

public class ApiEndpoints {

    /** The PIN recovery mail request, up to the address; "&password=" and the PIN follow it. */
    public static final String RECOVERY_URL = ApiRequest.baseUrl + "recover?email=";
}
