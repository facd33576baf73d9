/*
 * Request URLs built on ApiRequest.baseUrl, read once when this class is first loaded.
 */
package api;

import helper.ApiRequest;

public class ApiEndpoints {

    /** The PIN recovery mail request; the address and the PIN go in its POST body as email= and password=. */
    public static final String RECOVERY_URL = ApiRequest.baseUrl + "recover";
}
