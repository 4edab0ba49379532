<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.settings"/>
<%@ include file="../head.jspf" %>
<form:form modelAttribute="settings" method="post" action="${pageContext.request.contextPath}/erm/master/settings">
<form:hidden path="id"/>
<p><label><spring:message code="erm.pages.master.settings.company_name"/> <form:input path="ERecruitingCompanyName" size="40"/></label></p>
<p><label><spring:message code="erm.pages.master.settings.homepage"/> <form:input path="ERecruitingHomepage" size="40"/></label></p>
<p><label><spring:message code="erm.pages.master.settings.notification_template"/> <form:select path="ERecruitingNotificationTemplate"><form:option value=""/><form:options items="${notificationTemplates}" itemValue="id" itemLabel="name"/></form:select></label></p>
<p><label><spring:message code="erm.pages.master.settings.process_template"/> <form:select path="ERecruitingProcessTemplate"><form:option value=""/><form:options items="${templates}" itemValue="id" itemLabel="name"/></form:select></label>
<label><spring:message code="erm.pages.master.settings.user_owner"/> <form:select path="ERecruitingProcessOwner"><form:option value=""/><form:options items="${users}" itemValue="id" itemLabel="nameLF"/></form:select></label></p>
<p><label><form:checkbox path="ERecruitingShowHeaderSelectors"/> <spring:message code="erm.pages.master.settings.showHeaderSelectors"/></label></p>
<p><label><spring:message code="erm.pages.master.settings.hrRoles"/><br><select name="hrRoles" multiple size="5"><c:forEach items="${positions}" var="p">
<option value="${p.id}" ${settings.hrRoles.contains(p) ? 'selected' : ''}><c:out value="${p.title}"/></option></c:forEach></select><input type="hidden" name="_hrRoles" value="1"/></label></p>
<p><spring:message code="erm.pages.master.settings.locales"/>: <form:checkboxes path="locales" items="${availableLocales}" itemValue="id" itemLabel="label"/></p>
<p><label><spring:message code="erm.pages.master.settings.locations"/> <form:input path="locations" size="60"/></label></p>
<p><label><spring:message code="erm.pages.master.vacancies.receiver"/> <form:select path="receiver"><form:option value=""/><form:options items="${receivers}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.master.vacancies.contact"/> <form:select path="contact"><form:option value=""/><form:options items="${contacts}" itemValue="id" itemLabel="label"/></form:select></label></p>
<p><label><spring:message code="erm.pages.master.vacancies.contact.name"/> <form:input path="contactName"/></label>
<label><spring:message code="erm.pages.master.vacancies.contact.desc"/> <form:input path="contactDesc"/></label>
<label><spring:message code="erm.pages.master.vacancies.contact.phone"/> <form:input path="contactPhone"/></label>
<label><spring:message code="erm.pages.master.vacancies.contact.email"/> <form:input path="contactEmail"/></label></p>
<p><spring:message code="erm.pages.master.settings.socialNetworks"/></p>
<table border="1">
<tr><th></th><th><spring:message code="erm.pages.master.settings.option"/></th><th><spring:message code="erm.pages.master.settings.publish"/></th><th><spring:message code="erm.pages.link"/></th></tr>
<c:forEach items="${settings.socialSettings}" varStatus="s">
<tr><td><form:hidden path="socialSettings[${s.index}].id"/><form:hidden path="socialSettings[${s.index}].name"/>${settings.socialSettings[s.index].name}</td>
<td><form:select path="socialSettings[${s.index}].option"><c:forEach items="${socialSettingOptions}" var="o"><form:option value="${o}"><spring:message code="erm.pages.master.settings.option.${o}"/></form:option></c:forEach></form:select></td>
<td><form:checkbox path="socialSettings[${s.index}].publish"/></td>
<td><form:input path="socialSettings[${s.index}].link" size="40"/></td></tr>
</c:forEach>
</table>
<p><button><spring:message code="erm.pages.master.save"/></button></p>
</form:form>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
