<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.menu.master.contracts"/>
<%@ include file="../head.jspf" %>
<c:url var="base" value="/erm/master/contracts"/>
<form:form modelAttribute="contractFilter" method="get">
<label><spring:message code="erm.pages.master.search"/> <form:input path="search"/></label>
<button><spring:message code="erm.pages.master.filter"/></button>
<a href="?reset"><spring:message code="erm.pages.master.reset"/></a>
</form:form>
<p><a href="${base}/add"><spring:message code="erm.pages.master.add"/></a></p>
<c:set var="t" value="${table_contracts}"/>
<table border="1">
<tr>
<th><a href="?order=name&asc=${!t.asc}"><spring:message code="erm.pages.master.contracts.name"/></a></th>
<th><a href="?order=description&asc=${!t.asc}"><spring:message code="erm.pages.master.description"/></a></th>
<th><spring:message code="erm.pages.master.file"/></th>
<th></th>
</tr>
<c:forEach items="${t.items}" var="d">
<tr>
<td><c:out value="${d.name}"/></td>
<td><c:out value="${d.description}"/></td>
<td><c:forEach items="${langs}" var="l"><c:set var="f" value="${d.files[l]}"/><c:if test="${not empty f}">
<a href="${base}/${d.id}/download/${f.guid}?download"><c:out value="${l}: ${f.name}"/></a> </c:if></c:forEach></td>
<td><a href="${base}/${d.id}"><spring:message code="erm.pages.master.edit"/></a>
<form method="post" action="${base}/${d.id}/delete" style="display:inline"><button><spring:message code="erm.pages.master.delete"/></button></form></td>
</tr>
</c:forEach>
</table>
<%@ include file="../paging.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
