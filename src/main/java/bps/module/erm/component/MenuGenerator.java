/*
 * Builds the module's navigation entries for one user from that user's rights. Holders of
 * ERM_ADMIN or ERM_MANAGER get the eRecruiting group, and ERM_ADMIN alone adds the master-data
 * group. Each group entry is added before its children. Each child names the group's id as its
 * fifth argument, so the two strings must stay identical.
 */
package bps.module.erm.component;

import bps.core.util.MenuItem;
import bps.module.admin.model.User;
import bps.module.erm.constants.Permissions;

import java.util.ArrayList;
import java.util.List;

public class MenuGenerator {

	public List<MenuItem> generate(User user){
		List<MenuItem> result = new ArrayList<>();
		
		// The first gate passes both rights to hasAtLeastRight, while the second checks ERM_ADMIN
		// alone with hasRight, so a manager-only user sees just the first group.
		if(user.hasAtLeastRight(Permissions.ERM_ADMIN, Permissions.ERM_MANAGER)){
			// The group entry has no path and no parent, only an id, a message key and an icon
			// class.
			result.add(new MenuItem("erm.eRecruiting", "erm.menu.eRecruiting", null, null, null, "fa fa-briefcase"));
			// The portal link lives under erm/portal/public, which eRecruitingModule.configure
			// opens to all requests; unlike the other children, it passes no path array.
			result.add(new MenuItem("erm.portal", "erm.menu.portal", "erm/portal/public/positions", null, "erm.eRecruiting", "fa fa-dot-circle-o"));
			result.add(new MenuItem("erm.workflow.vacancies", "erm.menu.workflow.vacancies", "erm/workflow/vacancies/list", new String[]{"erm/workflow/vacancies"}, "erm.eRecruiting", "fa fa-briefcase"));
			result.add(new MenuItem("erm.workflow.applications", "erm.menu.workflow.applications", "erm/workflow/applications/list", new String[]{"erm/workflow/applications"}, "erm.eRecruiting", "fa fa-file-text-o"));
			result.add(new MenuItem("erm.workflow.archive", "erm.menu.workflow.archive", "erm/workflow/archive/list", new String[]{"erm/workflow/archive"}, "erm.eRecruiting", "fa fa-archive"));
		}
		
		if(user.hasRight(Permissions.ERM_ADMIN)){
			result.add(new MenuItem("erm.master", "erm.menu.master", null, null, null, "fa fa-briefcase"));
			result.add(new MenuItem("erm.master.vacancies", "erm.menu.master.vacancies", "erm/master/vacancies/list", new String[]{"erm/master/vacancies"}, "erm.master", "fa fa-briefcase"));
			result.add(new MenuItem("erm.master.questions", "erm.menu.master.questions", "erm/master/questions/list", new String[]{"erm/master/questions"}, "erm.master", "fa fa-question"));
			result.add(new MenuItem("erm.master.decisions", "erm.menu.master.decisions", "erm/master/decisions/list", new String[]{"erm/master/decisions"}, "erm.master", "fa fa-thumbs-o-down"));
			result.add(new MenuItem("erm.master.text-modules", "erm.menu.master.text-modules", "erm/master/text-modules/list", new String[]{"erm/master/text-modules"}, "erm.master", "fa fa-font"));
			result.add(new MenuItem("erm.master.contracts", "erm.menu.master.contracts", "erm/master/contracts/list", new String[]{"erm/master/contracts"}, "erm.master", "fa fa-file-text-o"));
			
			// This entry points at the settings path itself rather than a list page, and it uses a
			// glyphicon class where the others use fa classes.
			result.add(new MenuItem("erm.master.settings", "erm.menu.master.settings", "erm/master/settings", new String[]{"erm/master/settings"}, "erm.master", "glyphicon glyphicon-cog"));

		}
		
		return result;
	}
	
}
