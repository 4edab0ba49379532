/*
 * An empty interface with no operations, annotated as deprecated.
 */
package bps.module.erm.service.master;

@Deprecated
public interface ERMDocumentService {

}
