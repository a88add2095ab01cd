/*
 * Common view of ApiData and ApiListData: their request state and measured response time.
 */
package tech.melrolin.app.api;

public interface ApiStatusOwner {
    ApiStatus getStatus();
    int getResponseTime();
}
