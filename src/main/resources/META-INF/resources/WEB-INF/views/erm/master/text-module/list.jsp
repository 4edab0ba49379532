<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.text-modules"/>
<%@ include file="../head.jspf" %>
<c:url var="base" value="/erm/master/text-modules"/>
<form:form modelAttribute="textModuleFilter" method="get" action="${base}/list">
<label><spring:message code="erm.pages.master.textModule.communicationType"/> <form:select path="communicationType"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${communicationTypes}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.master.textModule.title"/> <form:select path="title"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${titles}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.master.textModule.reason"/> <form:select path="reason"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${reasons}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.master.textModule.standardText"/> <form:select path="standard"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${types}" itemValue="id" itemLabel="label"/></form:select></label>
<button><spring:message code="erm.pages.master.filter"/></button>
</form:form>
<form method="post" action="${base}/list"><button name="reset"><spring:message code="erm.pages.master.reset"/></button></form>
<p><a href="${base}/add"><spring:message code="erm.pages.master.add"/></a></p>
<c:set var="t" value="${table_textModules}"/>
<table border="1">
<tr>
<th><a href="?order=communicationType&asc=${!t.asc}"><spring:message code="erm.pages.master.textModule.communicationType"/></a></th>
<th><a href="?order=title&asc=${!t.asc}"><spring:message code="erm.pages.master.textModule.title"/></a></th>
<th><a href="?order=reason&asc=${!t.asc}"><spring:message code="erm.pages.master.textModule.reason"/></a></th>
<th><a href="?order=standard&asc=${!t.asc}"><spring:message code="erm.pages.master.textModule.standardText"/></a></th>
<th></th>
</tr>
<c:forEach items="${t.items}" var="m">
<tr>
<td><spring:message code="erm.enum.communicationType.${m.communicationType}"/></td>
<td><c:if test="${not empty m.title}"><spring:message code="erm.enum.textModuleTitle.${m.title}"/></c:if></td>
<td><c:if test="${not empty m.reason}"><spring:message code="erm.enum.reason.${m.reason}"/></c:if></td>
<td><spring:message code="${m.standard ? 'yes' : 'no'}"/></td>
<td><a href="${base}/${m.id}/edit"><spring:message code="erm.pages.master.edit"/></a>
<form method="post" action="${base}/${m.id}/delete" style="display:inline"><button><spring:message code="erm.pages.master.delete"/></button></form></td>
</tr>
</c:forEach>
</table>
<%@ include file="../paging.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
