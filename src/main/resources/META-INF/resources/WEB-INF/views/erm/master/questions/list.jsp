<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.questions"/>
<%@ include file="../head.jspf" %>
<form:form modelAttribute="questionFilter" method="get">
<label><spring:message code="erm.pages.master.search"/> <form:input path="search"/></label>
<label><spring:message code="erm.pages.erm.questions.type"/> <form:select path="type"><form:option value=""><spring:message code="erm.pages.master.all"/></form:option><form:options items="${types}" itemValue="id" itemLabel="label"/></form:select></label>
<button><spring:message code="erm.pages.master.filter"/></button>
<a href="?reset"><spring:message code="erm.pages.master.reset"/></a>
</form:form>
<p><a href="<c:url value='/erm/master/questions/add'/>"><spring:message code="erm.pages.master.add"/></a></p>
<c:set var="t" value="${table_questions}"/>
<table border="1">
<tr>
<th><a href="?order=code&asc=${!t.asc}"><spring:message code="erm.pages.erm.questions.code"/></a></th>
<th><a href="?order=text&asc=${!t.asc}"><spring:message code="erm.pages.erm.questions.text"/></a></th>
<th><a href="?order=type&asc=${!t.asc}"><spring:message code="erm.pages.erm.questions.type"/></a></th>
<th></th>
</tr>
<c:forEach items="${t.items}" var="q">
<tr>
<td><c:out value="${q.code}"/></td>
<td><c:out value="${q.text}"/></td>
<td><spring:message code="erm.pages.master.questions.type.${q.type}"/></td>
<td><a href="<c:url value='/erm/master/questions/edit/${q.id}'/>"><spring:message code="erm.pages.master.edit"/></a>
<form method="post" action="<c:url value='/erm/master/questions/delete/${q.id}'/>" style="display:inline"><button><spring:message code="erm.pages.master.delete"/></button></form></td>
</tr>
</c:forEach>
</table>
<%@ include file="../paging.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
