/*
 * A deprecated Spring service that implements the empty ERMDocumentService. Spring injects a
 * document service, the module settings service and a file repository into its fields.
 */
package bps.module.erm.service.master;

import bps.module.admin.repository.BPSFileRepository;
import bps.module.dgm.service.DocumentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class ERMDocumentServiceImpl implements ERMDocumentService {

    @Autowired
    private DocumentService service;
    @Autowired
    private SettingsService settingsService;
    @Autowired
    private BPSFileRepository fileRepository;

}
