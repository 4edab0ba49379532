<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.vacancies"/>
<%@ include file="../head.jspf" %>
<form:form modelAttribute="vacancyFilter" method="get">
<label><spring:message code="erm.pages.master.search"/> <form:input path="search"/></label>
<label><spring:message code="erm.pages.master.vacancies.publication"/> <form:select path="publication"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${publications}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.status"/> <form:select path="status"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${statuses}" itemValue="id" itemLabel="label"/></form:select></label>
<label><spring:message code="erm.pages.master.vacancies.validFrom"/> <form:input path="validFrom" type="date"/></label>
<label><spring:message code="erm.pages.master.vacancies.validTo"/> <form:input path="validTo" type="date"/></label>
<button><spring:message code="erm.pages.master.filter"/></button>
<a href="?reset"><spring:message code="erm.pages.master.reset"/></a>
</form:form>
<p><a href="<c:url value='/erm/master/vacancies/add'/>"><spring:message code="erm.pages.master.add"/></a></p>
<c:set var="t" value="${table_vacancies}"/>
<table border="1">
<tr>
<th><a href="?order=id&asc=${!t.asc}"><spring:message code="erm.pages.master.id"/></a></th>
<th><a href="?order=title&asc=${!t.asc}"><spring:message code="erm.pages.master.vacancies.title"/></a></th>
<th><spring:message code="erm.pages.master.vacancies.department"/></th>
<th><a href="?order=status&asc=${!t.asc}"><spring:message code="erm.pages.status"/></a></th>
<th><a href="?order=validFrom&asc=${!t.asc}"><spring:message code="erm.pages.master.vacancies.validFrom"/></a></th>
<th><a href="?order=validTo&asc=${!t.asc}"><spring:message code="erm.pages.master.vacancies.validTo"/></a></th>
<th></th>
</tr>
<c:forEach items="${t.items}" var="v">
<tr>
<td>${v.id}</td>
<td><c:out value="${v.title}"/></td>
<td><c:out value="${v.department.title}"/></td>
<td><c:if test="${not empty v.status}"><spring:message code="erm.pages.master.vacancies.status.${v.status}"/></c:if></td>
<td><fmt:formatDate value="${v.validFrom}" pattern="yyyy-MM-dd"/></td>
<td><fmt:formatDate value="${v.validTo}" pattern="yyyy-MM-dd"/></td>
<td>
<a href="<c:url value='/erm/master/vacancies/edit/${v.id}'/>"><spring:message code="erm.pages.master.edit"/></a>
<a href="<c:url value='/erm/master/vacancies/copy/${v.id}'/>"><spring:message code="erm.pages.master.vacancies.copy"/></a>
<c:if test="${not empty v.arrivalMap}"><a href="<c:url value='/erm/master/vacancies/${v.id}/download'/>"><spring:message code="erm.pages.master.vacancies.arrivalMap"/></a></c:if>
<form method="post" action="<c:url value='/erm/master/vacancies/delete/${v.id}'/>" style="display:inline"><button><spring:message code="erm.pages.master.delete"/></button></form>
</td>
</tr>
</c:forEach>
</table>
<%@ include file="../paging.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
