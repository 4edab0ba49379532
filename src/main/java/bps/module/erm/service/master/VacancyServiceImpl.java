/*
 * Manages vacancy records through commonRepository. It builds the filtered queries for the
 * management table and for the public list of open vacancies, and it loads, copies, saves and
 * deletes vacancies. It also supplies id/label lists for the vacancy enums and sort options,
 * searches line managers up the position tree, and renders a vacancy as PDF from generated HTML.
 * getVacancy fetches questions, answers and the arrival map with its content, which delete, copy
 * and pdf rely on. Every save goes through saveVacancy, which also gives the ERM_MANAGER right to
 * the vacancy's HR and line managers, so copy grants that right as well.
 */
package bps.module.erm.service.master;

import bps.core.constants.Repository;
import bps.core.model.DBEntity;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.ConditionGroup;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.DateUtils;
import bps.core.util.IdLabel;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.admin.repository.SettingsRepository;
import bps.module.erm.constants.PublicationStatus;
import bps.module.erm.constants.Receiver;
import bps.module.erm.constants.VacancyContact;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.constants.VacancyType;
import bps.module.erm.helpers.PDFUtil;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

import static bps.core.repository.common.Condition.anywhere;
import static bps.core.repository.common.Condition.concat;
import static bps.core.repository.common.Condition.equal;
import static bps.core.repository.common.Condition.greater;
import static bps.core.repository.common.Condition.greaterOrEqual;
import static bps.core.repository.common.Condition.in;
import static bps.core.repository.common.Condition.isNotNull;
import static bps.core.repository.common.Condition.isNull;
import static bps.core.repository.common.Condition.less;
import static bps.core.repository.common.Condition.lessOrEqual;
import static bps.core.repository.common.Condition.notEqual;
import static bps.core.repository.common.Filter.and;
import static bps.core.repository.common.Filter.or;
import static bps.core.repository.common.Join.joinInner;
import static bps.core.taglib.BPSTags.formatDateCommon;
import static bps.core.util.MessageUtils.getMessage;

@Service
public class VacancyServiceImpl implements VacancyService {

  /**
   * All reads and writes of vacancies, users, rights, positions and files go through this
   * repository.
   */
  @Autowired
  private CommonRepository commonRepository;
  /**
   * Read only by pdf, for the logo setting and the base URL used in the logo image link.
   */
  @Autowired
  private SettingsRepository settingsRepository;

  /**
   * Fills the table with non-deleted vacancies that match the filter's search, publication state,
   * status and date range, reading titles in the current locale's language.
   */
  @Override
  public void setVacanciesTable(VacancyFilter filter, Table<Vacancy> table) {
    // Stays an empty group when the filter has no publication status, so publication does not
    // narrow the result in that case.
    ConditionGroup publication = and();
    // One instant is taken so that every date comparison in the publication conditions uses the
    // same moment.
    Date now = new Date();
    if (filter.getPublication() != null) {
      if (filter.getPublication() == PublicationStatus.PUBLISHED) {
        // Published means ACTIVE plus either always set, or a validFrom already reached and a
        // validTo not yet passed, a missing date counting as open.
        publication = and(
          equal("status", VacancyStatus.ACTIVE),
          or(
            equal("always", true),
            and(
              or(
                isNull("validFrom"),
                lessOrEqual("validFrom", now)
              ),
              or(
                isNull("validTo"),
                greaterOrEqual("validTo", now)
              )
            )
          )
        );
      }
      // This is the complement of PUBLISHED, given the same instant: a row matches one or the
      // other, but not both.
      if (filter.getPublication() == PublicationStatus.NOT_PUBLISHED) {
        // Not published is matched by a status other than ACTIVE, or a non-always vacancy that
        // starts in the future or has already ended.
        publication = or(
          notEqual("status", VacancyStatus.ACTIVE),
          and(
            equal("always", false),
            isNotNull("validFrom"),
            greater("validFrom", now)
          ),
          and(
            equal("always", false),
            isNotNull("validTo"),
            less("validTo", now)
          )
        );
      }
    }
    // The titles map is joined on its key, so a locale of "de" joins the title stored under "DE".
    String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();
    // id stays null unless the whole search term parses as a long; a null or text term makes
    // Long.valueOf throw, and the exception is swallowed below.
    Long id = null;
    try {
      id = Long.valueOf(filter.getSearch());
    } catch (Exception ex) {
      // search term is not a numeric id
    }
    // The two groups stay empty unless the filter has the opposite bound, which gives an overlap
    // test: a vacancy matches when it starts on or before the filter's end and ends on or after
    // the filter's start, and a missing vacancy date counts as open.
    ConditionGroup conditionFrom = or();
    ConditionGroup conditionTo = or();
    if (filter.getValidTo() != null) {
      conditionFrom = or(
        lessOrEqual("validFrom", filter.getValidTo())
          .ifNotEmpty(),
        isNull("validFrom")
      );
    }
    if (filter.getValidFrom() != null) {
      conditionTo = or(
        greaterOrEqual("validTo", filter.getValidFrom())
          .ifNotEmpty(),
        isNull("validTo")
      );
    }
    // A search of "42" matches vacancy 42 or any title containing "42"; a text search only matches
    // titles, because id is null.
    commonRepository.list(
      Vacancy.class,
      table,
      new Filter()
        .join(
          joinInner("titles", "title")
            .on(
              equal("index(title)", lang)
            )
        )
        .where(
          or(
            equal("id", id)
              .ifNotEmpty(),
            anywhere("title", filter.getSearch())
              .ifNotEmpty()
          ),
          publication,
          equal("status", filter.getStatus())
            .ifNotEmpty(),
          conditionFrom,
          conditionTo,
          equal("deleted", false)
        )
    );
  }

  /**
   * Deletes a vacancy only after its validTo has passed or when it has no validTo; any exception
   * rolls the transaction back.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void delete(long id) throws BPException {
    Vacancy position = getVacancy(id);
    if (position == null) {
      throw new BPException(
        "NOT_FOUND",
        "erm.errors.position_not_found",
        new BPException.WEP("id", id)
      );
    }
    // A validTo still in the future, even by one second, blocks the delete, and the formatted date
    // is passed to the message.
    if (position.getValidTo() != null && position.getValidTo().compareTo(new Date()) > 0) {
      throw new BPException(
        "NOT_ALLOWED",
        "erm.errors.position_is_not_yet_expired",
        new BPException.WEP("validTo", DateUtils.formatDate(position.getValidTo(), false))
      );
    }
    commonRepository.delete(position);
  }

  /**
   * Loads the vacancy with the listed associations fetched, so callers can walk questions, answers
   * and the arrival map file without further lookups; callers treat a null result as not found.
   */
  @Override
  public Vacancy getVacancy(Long id) {
    return commonRepository.getStateful(
      Vacancy.class,
      id,
      new String[] {
        "questions",
        "questions.answers",
        "arrivalMap",
        "arrivalMap.content"
      }
    );
  }

  /**
   * Builds and saves a new vacancy from pos, with the same settings but a CLOSED status and titles
   * marked as a copy.
   */
  @Override
  @Transactional
  public Vacancy copy(Vacancy pos) {
    Vacancy copy = new Vacancy();
    copy.setJobID(pos.getJobID());
    Map<String, String> titles = new HashMap<>();
    // Each non-empty title gets the localized copy label in parentheses appended, e.g. "Nurse"
    // becomes "Nurse (<label>)"; null or empty titles are kept as they are.
    pos.getTitles().forEach((key, value) -> titles.put(key, value != null && value.length() > 0 ? value + " (" + getMessage("erm.pages.master.vacancies.copy") + ")" : value));
    copy.setTitles(titles);
    copy.setDepartment(pos.getDepartment());
    copy.setType(pos.getType());
    copy.setWorkloadMin(pos.getWorkloadMin());
    copy.setWorkloadMax(pos.getWorkloadMax());
    copy.setPlace(pos.getPlace());
    copy.setAddress(pos.getAddress());
    copy.setLinkToMap(pos.getLinkToMap());
    // The arrival map is copied into a new file entity, so deleting either vacancy's file leaves
    // the other's in place.
    if (pos.getArrivalMap() != null) {
      copy.setArrivalMap(copyFile(pos.getArrivalMap()));
    }
    copy.setStart(pos.getStart());
    copy.setByAgreement(pos.isByAgreement());
    copy.setLineManager(pos.getLineManager());
    copy.setHrManager(pos.getHrManager());
    copy.setReceiver(pos.getReceiver());
    // The copy starts CLOSED whatever the source status, so it fails the PUBLISHED test and does
    // not show in the available list until its status is changed.
    copy.setStatus(VacancyStatus.CLOSED);
    copy.setAlways(pos.isAlways());
    copy.setValidFrom(pos.getValidFrom());
    copy.setValidTo(pos.getValidTo());
    copy.setContact(pos.getContact());
    copy.setContactName(pos.getContactName());
    copy.setContactDesc(pos.getContactDesc());
    copy.setContactPhone(pos.getContactPhone());
    copy.setContactEmail(pos.getContactEmail());
    // The questions are copied into a new list: two vacancies cannot share one persistent
    // collection (Hibernate refuses the flush).
    copy.setQuestions(new ArrayList<>(pos.getQuestions()));
    // Fresh maps give the copy its own collections; the strings in them are shared.
    Map<String, String> introductions = new HashMap<>();
    pos.getIntroductions().forEach(introductions::put);
    copy.setIntroductions(introductions);
    copy.setDisableIntroductions(pos.getDisableIntroductions());
    Map<String, String> responsibilities = new HashMap<>();
    pos.getResponsibilities().forEach(responsibilities::put);
    copy.setResponsibilities(responsibilities);
    Map<String, String> qualifications = new HashMap<>();
    pos.getQualifications().forEach(qualifications::put);
    copy.setQualifications(qualifications);
    // Saving through saveVacancy also gives ERM_MANAGER to the copied HR and line managers if they
    // lack it.
    saveVacancy(copy);
    return copy;
  }

  /**
   * Saves the vacancy after its arrival map file, and first makes sure its HR and line managers
   * hold the ERM_MANAGER right.
   */
  @Override
  @Transactional
  public void saveVacancy(Vacancy position) {
    // Any failure is rethrown as IllegalStateException, which as a runtime exception makes Spring
    // roll back the transaction.
    try {
      // The file is saved before the vacancy that refers to it.
      if (position.getArrivalMap() != null) {
        commonRepository.save(position.getArrivalMap());
      }
      if (position.getHrManager() != null) {
        // The user is reloaded by id, so the right is added to the stored user and not to the
        // reference held by the vacancy.
        User hr = commonRepository.get(User.class, position.getHrManager().getId());
        if (!hr.hasRight("ERM_MANAGER")) {
          Right manager = ermRight("ERM_MANAGER");
          hr.addRight(manager);
          commonRepository.save(hr);
        }
      }
      // Works the same way as the HR manager branch; when both managers are one user, the second
      // check finds the right already added.
      if (position.getLineManager() != null) {
        User line = commonRepository.get(User.class, position.getLineManager().getId());
        if (!line.hasRight("ERM_MANAGER")) {
          Right manager = ermRight("ERM_MANAGER");
          line.addRight(manager);
          commonRepository.save(line);
        }
      }
      commonRepository.save(position);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lists every active, non-deleted vacancy whose dates include today, filtered by title search,
   * department and types, in one unpaged result.
   */
  @Override
  public void getAvailableVacanciesTable(VacancyFilter filter, Table<Vacancy> table) {
    // The caller's paging is overridden, page 1 with unlimited size, so all matches come back;
    // only the order is taken from the filter.
    table.setPage(1);
    table.setSize(Repository.Query.SIZE_UNLIMITED);
    table.setOrder(filter.getSortBy());
    // Dates are compared with midnight today. A vacancy with validTo today stays listed for the
    // whole day, but one whose validFrom is later today is not listed until tomorrow.
    DateTime now = new DateTime()
      .withTimeAtStartOfDay();
    String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();
    commonRepository.list(
      Vacancy.class,
      table,
      new Filter()
        .join(
          joinInner("titles", "title")
            .on(
              equal("index(title)", lang)
            )
        )
        .where(
          and(
            or(
              anywhere("title", filter.getSearch())
                .ifNotEmpty()
            ),
            equal("department", filter.getDepartment())
              .ifNotEmpty(),
            in("type", filter.getTypes())
              .ifNotEmpty(),
            equal("status", VacancyStatus.ACTIVE),
            or(
              lessOrEqual("validFrom", now.toDate()),
              isNull("validFrom")
            ),
            or(
              greaterOrEqual("validTo", now.toDate()),
              isNull("validTo")
            ),
            equal("deleted", false)
          )
        )
    );
  }

  /**
   * Returns one entry per enum constant, in declaration order. The id is the constant name and the
   * label comes from a message key ending in that name; the next three methods work the same way.
   */
  @Override
  public List<IdLabel> getVacancyTypes() {
    List<IdLabel> types = new ArrayList<>();
    for (VacancyType type: VacancyType.values()) {
      types.add(
        new IdLabel(
          type.name(),
          getMessage("erm.pages.master.vacancies.type." + type.name())
        )
      );
    }
    return types;
  }

  @Override
  public List<IdLabel> getReceivers() {
    List<IdLabel> types = new ArrayList<>();
    for (Receiver type: Receiver.values()) {
      types.add(
        new IdLabel(
          type.name(),
          getMessage("erm.pages.master.vacancies.receiver." + type.name())
        )
      );
    }
    return types;
  }

  @Override
  public List<IdLabel> getVacancyStatuses() {
    List<IdLabel> types = new ArrayList<>();
    for (VacancyStatus type: VacancyStatus.values()) {
      types.add(
        new IdLabel(
          type.name(),
          getMessage("erm.pages.master.vacancies.status." + type.name())
        )
      );
    }
    return types;
  }

  @Override
  public List<IdLabel> getVacancyContacts() {
    List<IdLabel> types = new ArrayList<>();
    for (VacancyContact type: VacancyContact.values()) {
      types.add(
        new IdLabel(
          type.name(),
          getMessage("erm.pages.master.vacancies.contact." + type.name())
        )
      );
    }
    return types;
  }

  /**
   * Lists every non-deleted vacancy as its id in text form paired with its title, in the order the
   * repository returns them.
   */
  @Override
  public List<IdLabel> getVacanciesLabels() {
    List<IdLabel> labels = new ArrayList<>();
    List<Vacancy> vacancies = commonRepository.all(
      Vacancy.class,
      new Filter()
        .where(
          equal("deleted", false)
        )
    );
    for (Vacancy vacancy: vacancies) {
      labels.add(new IdLabel(vacancy.getId().toString(), vacancy.getTitle()));
    }
    return labels;
  }

  @Override
  public List<IdLabel> getPublicationStatuses() {
    List<IdLabel> types = new ArrayList<>();
    for (PublicationStatus type: PublicationStatus.values()) {
      types.add(
        new IdLabel(
          type.name(),
          getMessage("erm.pages.master.vacancies.publication." + type.name())
        )
      );
    }
    return types;
  }

  /**
   * Offers the sort choices as vacancy property names (creation date, place, title) with localized
   * labels.
   */
  @Override
  public List<IdLabel> getSortItems() {
    List<IdLabel> items = new ArrayList<>();
    items.add(
      new IdLabel(
        "createdDate",
        getMessage("erm.pages.master.vacancies.published")
      )
    );
    items.add(
      new IdLabel(
        "place",
        getMessage("erm.pages.location")
      )
    );
    items.add(
      new IdLabel(
        "title",
        getMessage("erm.pages.master.vacancies.title")
      )
    );
    return items;
  }

  /**
   * Finds candidate line managers for pos by walking up the position tree and returning the users
   * of the first line-manager position that has matching users.
   */
  @Override
  @Transactional(isolation = Isolation.READ_UNCOMMITTED, readOnly = true)
  public List<User> getLineManagers(Position pos, String term) {
    List<User> users = new ArrayList<>();
    if (pos != null) {
      // A position without a line manager defers to its parent; at the root, with no parent, the
      // empty list is returned.
      if (pos.getLineManager() == null) {
        if (pos.getParent() != null) {
          users = getLineManagers(pos.getParent(), term);
        }
      } else {
        // The fallback climbs from pos's own parent, not from the line manager position. For
        // example, team T whose manager position M has no users matching the term continues at T's
        // parent, and ends with an empty list once a null parent is reached.
        users = findLineManagers(pos.getLineManager(), term);
        if (users.size() == 0) {
          users = getLineManagers(pos.getParent(), term);
        }
      }
    }
    return users;
  }

  /**
   * Returns non-deleted positions whose level is neither 10 nor 20.
   */
  @Override
  public List<Position> getDepartments() {
    return commonRepository.all(
      Position.class,
      new Filter()
        .where(
          and(
            notEqual("level", 10),
            notEqual("level", 20),
            equal("deleted", false)
          )
        )
    );
  }

  /**
   * Renders the vacancy as a PDF: the HTML is built piece by piece and passed to openhtmltopdf,
   * which writes it into an in-memory stream.
   */
  @Override
  public byte[] pdf(Long id) throws BPException {
    Vacancy vacancy = getVacancy(id);
    try {
      // For a null vacancy only the document shell is built, with no head or body content.
      String html = "<!DOCTYPE HTML><html>";
      if (vacancy != null) {
        html += "<head>";
        html += "<title>" + PDFUtil.u(vacancy.getTitle()) + "</title>";
        html += "<style>";
        // The page rule draws a bottom border and a three-part footer; the middle part is the
        // vacancy's creation date and the right part is the page counter, e.g. "2/3".
        html += "@page {\n" +
                "border-bottom: 12px solid #cdd500;\n" +
                "  @bottom-left {\n" +
                "         content : \"Sample Corp, 1000 Exampletown\";\n" +
                "    }" +
                "   @bottom-center {\n" +
                "         content : \"" + formatDateCommon(vacancy.getCreatedDate(), false) + "\";\n" +
                "    }" +
                "   @bottom-right {\n" +
                "    content: counter(page) \"/\" counter(pages);\n" +
                "  }\n" +
                "}";
        html += "</style>";
        html += "</head>";
        html += "<body>";
        String logo = settingsRepository.getString("ADMIN_COMPANY_LOGO");
        // The logo setting is only checked for content; the image itself is loaded from the
        // configured URL plus "/logo".
        if (logo != null && logo.length() > 0) {
          String url = settingsRepository.getString("ADMIN_URL");
          html += "<img src='" + url + "/logo' style='float: right; max-width:160px'/>";
        }
        if (vacancy.getTitle() != null) {
          html += "<h1>" + PDFUtil.u(vacancy.getTitle()) + "</h1>";
        }
        if (vacancy.getIntroduction() != null) {
          html += "<p>" + PDFUtil.u(vacancy.getIntroduction()) + "</p>";
        }
        if (vacancy.getResponsibility() != null) {
          html += "<p>" + PDFUtil.u(vacancy.getResponsibility()) + "</p>";
        }
        if (vacancy.getQualification() != null) {
          html += "<p>" + PDFUtil.u(vacancy.getQualification()) + "</p>";
        }
        if (vacancy.getContact() != null) {
          html += "<p>";
          // The contact type decides whose details are printed. Both manager cases print the name,
          // the localized role label, then phone and email when they are non-empty; CUSTOM prints
          // the stored name, description, phone and email.
          switch (vacancy.getContact()) {
            case HR_MANAGER:
              // A missing manager leaves the contact empty.
              if (vacancy.getHrManager() == null) break;
              html += PDFUtil.u(vacancy.getHrManager().getNameLF()) + "<br/>";
              html += PDFUtil.u(getMessage("erm.pages.master.vacancies.contact.HR_MANAGER")) + "<br/>";
              if (vacancy.getHrManager().getPhone() != null && vacancy.getHrManager().getPhone().length() > 0) {
                html += vacancy.getHrManager().getPhone() + "<br/>";
              }
              if (vacancy.getHrManager().getEmail() != null && vacancy.getHrManager().getEmail().length() > 0) {
                html += vacancy.getHrManager().getEmail();
              }
              break;
            case LINE_MANAGER:
              if (vacancy.getLineManager() == null) break;
              html += PDFUtil.u(vacancy.getLineManager().getNameLF()) + "<br/>";
              html += PDFUtil.u(getMessage("erm.pages.master.vacancies.contact.LINE_MANAGER")) + "<br/>";
              if (vacancy.getLineManager().getPhone() != null && vacancy.getLineManager().getPhone().length() > 0) {
                html += vacancy.getLineManager().getPhone() + "<br/>";
              }
              if (vacancy.getLineManager().getEmail() != null && vacancy.getLineManager().getEmail().length() > 0) {
                html += vacancy.getLineManager().getEmail();
              }
              break;
            case CUSTOM:
              if (vacancy.getContactName() != null && vacancy.getContactName().length() > 0) {
                html += PDFUtil.u(vacancy.getContactName()) + "<br/>";
              }
              if (vacancy.getContactDesc() != null && vacancy.getContactDesc().length() > 0) {
                html += PDFUtil.u(vacancy.getContactDesc());
              }
              if (vacancy.getContactPhone() != null && vacancy.getContactPhone().length() > 0) {
                html += vacancy.getContactPhone() + "<br/>";
              }
              if (vacancy.getContactEmail() != null && vacancy.getContactEmail().length() > 0) {
                html += vacancy.getContactEmail();
              }
              break;
          }
          html += "</p>";
        }
      }
      html += "</body></html>";
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      try {
        PdfRendererBuilder builder = new PdfRendererBuilder();
        // The second argument is the base URI for resolving relative references, e.g.
        // "/erm/workflow/vacancies/print/7", with an empty id when there is no vacancy.
        builder.withHtmlContent(html, "/erm/workflow/vacancies/print/" + (vacancy != null ? vacancy.getId() : ""));
        builder.toStream(outputStream);
        builder.run();
      } finally {
        // toByteArray still works after this, because closing a ByteArrayOutputStream has no
        // effect.
        outputStream.close();
      }
      return outputStream.toByteArray();
    } catch (Exception ex) {
      // Only a missing vacancy is reported as not found; any other failure is passed on.
      if (vacancy != null) {
        // For a vacancy that was found, the rendering failure is wrapped and rethrown; when none
        // was found, the failure is reported as NOT_FOUND.
        throw new IllegalStateException(ex);
      }
      throw new BPException(
        "NOT_FOUND",
        "erm.errors.position_not_found",
        new BPException.WEP("id", id)
      );
    }
  }

  /**
   * Creates new file and content objects that carry the original's metadata and bytes, so the copy
   * is saved as a separate stored file; the id is not copied.
   */
  private BPSFile copyFile(BPSFile file) {
    BPSFile copy = new BPSFile();
    copy.setName(file.getName());
    copy.setMimeType(file.getMimeType());
    copy.setDescription(file.getDescription());
    copy.setSize(file.getSize());
    BPSFileContent bpsFileContent = new BPSFileContent();
    bpsFileContent.setBytes(file.getContent().getBytes());
    copy.setContent(bpsFileContent);
    return copy;
  }

  /**
   * Returns the active, non-disabled users holding role whose "first last" name, "last first"
   * name, login or acronym contains term, ordered by firstName and lastName.
   */
  private List<User> findLineManagers(Position role, String term) {
    List<Long> userIds = role.getUserPositions()
      .stream()
      .map(UserPosition::getUser)
      .map(DBEntity::getId)
      .collect(Collectors.toList());
    // A role with no users returns at once, so no query is run with an empty id list.
    if (userIds.size() == 0) {
      return new ArrayList<>();
    }
    Filter filter = new Filter()
      .distinct(true)
      .where(
        and(
          in("id", userIds),
          equal("deleted", false),
          equal("disabled", false),
          or(
            anywhere(
              concat("firstName", "lastName")
                .delimiter(" "),
              term)
              .ifNotEmpty(),
            anywhere(
              concat("lastName", "firstName")
                .delimiter(" "),
              term)
              .ifNotEmpty(),
            anywhere("login", term)
              .ifNotEmpty(),
            anywhere("acronym", term)
              .ifNotEmpty()
          )
        )
      );
    // short or missing search terms only return the first 10 matches
    if (StringUtils.isEmpty(term) || term.length() <= 2) {
      return commonRepository.all(
        User.class,
        filter,
        "firstName,lastName",
        true,
        0,
        10
      );
    }
    // A term of three or more characters, e.g. "ann", returns every match with no limit.
    return commonRepository.all(
      User.class,
      filter,
      "firstName,lastName",
      true
    );
  }

  /**
   * Looks up the Right with the given name; saveVacancy adds it to managers that lack it.
   */
  private Right ermRight(String permission) {
    return commonRepository.find(
      Right.class,
      new Filter()
        .alias("r")
        .where(
          equal("name", permission)
        )
    );
  }
}
