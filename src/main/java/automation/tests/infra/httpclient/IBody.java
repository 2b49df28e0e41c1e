/*
 * Marker type for request bodies that Gson serializes in createHttpPost.
 */
package automation.tests.infra.httpclient;

public interface IBody {
}
