<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.decisions"/>
<%@ include file="../head.jspf" %>
<form:form modelAttribute="decisionFilter" method="get">
<label><spring:message code="erm.pages.master.search"/> <form:input path="search"/></label>
<label><spring:message code="erm.pages.master.decisions.type"/> <form:select path="type"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${types}" itemValue="id" itemLabel="label"/></form:select></label>
<button><spring:message code="erm.pages.master.filter"/></button>
<a href="?reset"><spring:message code="erm.pages.master.reset"/></a>
</form:form>
<p><a href="<c:url value='/erm/master/decisions/add'/>"><spring:message code="erm.pages.master.add"/></a></p>
<c:set var="t" value="${table_decisions}"/>
<table border="1">
<tr>
<th><a href="?order=type&asc=${!t.asc}"><spring:message code="erm.pages.master.decisions.type"/></a></th>
<th><a href="?order=text&asc=${!t.asc}"><spring:message code="erm.pages.master.decisions.text"/></a></th>
<th></th>
</tr>
<c:forEach items="${t.items}" var="d">
<tr>
<td><spring:message code="erm.pages.master.decisions.type.${d.type}"/></td>
<td><c:out value="${d.textShort}"/></td>
<td><a href="<c:url value='/erm/master/decisions/edit/${d.id}'/>"><spring:message code="erm.pages.master.edit"/></a>
<form method="post" action="<c:url value='/erm/master/decisions/delete/${d.id}'/>" style="display:inline"><button><spring:message code="erm.pages.master.delete"/></button></form></td>
</tr>
</c:forEach>
</table>
<%@ include file="../paging.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
