/*
 * JPA entity in table erm_SocialSetting for one social-network entry of a Settings record. The
 * entry holds the network, a publish flag, a share-or-link option and a link string, and it owns
 * the settingsId foreign key that Settings.socialSettings maps back to.
 */
package bps.module.erm.model.master;

import bps.core.model.DBEntity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "erm_SocialSetting")
public class SocialSetting extends DBEntity {

    public static enum Name {
        FACEBOOK, LINKEDIN, TWITTER, XING
    };

    public static enum Option {
        SHARE, LINK 
    };

    /**
     * This field has no Enumerated annotation, so JPA stores the ordinal. Reordering or inserting
     * constants in Name would change what existing rows mean.
     */
    private Name name;
    private Boolean publish;
    /**
     * New entries default to SHARE, and this field is also stored by ordinal.
     */
    private Option option = Option.SHARE;
    private String link;

    @ManyToOne
    @JoinColumn(name = "settingsId")
    private Settings settings;

    public SocialSetting() { // constructor for JPA
    }

	public Name getName() {
		return this.name;
	}

	public void setName(Name name) {
		this.name = name;
	}

	public Boolean getPublish() {
		return this.publish;
	}

	public void setPublish(Boolean publish) {
		this.publish = publish;
	}

	public Option getOption() {
		return this.option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public Settings getSettings() {
		return this.settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
