<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/form.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
