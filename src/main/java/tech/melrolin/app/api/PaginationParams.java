/*
 * Holds a page number and a page size in package-visible fields, with no methods.
 */
package tech.melrolin.app.api;

public class PaginationParams {
    int currentPage;
    int perPage;
}
