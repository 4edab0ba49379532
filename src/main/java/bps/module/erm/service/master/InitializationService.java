/*
 * Declares a single call, initModule, that sets up the module.
 */
package bps.module.erm.service.master;

public interface InitializationService {

    void initModule();

}
