/*
 * Holds the API base URL in a static field that setTestMode switches between the test and
 * production endpoints.
 */
package unnamed;

public class UrlConfig {
	private static String baseUrl = "http://service.example/api/";
	
	public static String getBaseUrl() {
		return baseUrl;
	}
	
	public static void setTestMode(boolean isTest) {
		baseUrl = isTest ? "http://test-service.example:8088/api/" : "http://service.example/api/";
	}
}
