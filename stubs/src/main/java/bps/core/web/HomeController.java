// Stand-in for the host platform (bps.core): the home page with the menus of all modules.
package bps.core.web;

import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Lists each module's menu for the user: the items without a parent as groups, the others under
 * the group their parent id names.
 */
@Controller
public class HomeController {

	@Autowired
	private List<Module> modules;

	@GetMapping("/")
	public String home(User user, Model model) {
		List<MenuItem> groups = new ArrayList<>();
		Map<String, List<MenuItem>> children = new HashMap<>();
		for (Module module : modules) {
			for (MenuItem item : module.getMenu(user)) {
				if (item.getParentId() == null) {
					groups.add(item);
				} else {
					children.computeIfAbsent(item.getParentId(), k -> new ArrayList<>()).add(item);
				}
			}
		}
		model.addAttribute("groups", groups);
		model.addAttribute("children", children);
		return "bps/home";
	}
}
